package com.mivorio.dev86290.app229509;

/**
 * Builder for {@link AudioItem}.
 */
public final class AudioItemBuilder {
	String id;
	String url;
	String name;
	SourceKind type;
	String artist;
	String album;
	String artworkUrl;
	int duration;
    /**
     * Default ctor
     */
	public AudioItemBuilder() {
		// Strings default to empty, type to URI and duration to 0, so an item built from here has
		// no null fields.
		this.id = "";
		this.url = "";
		this.name = "";
		this.type = SourceKind.URI;
		this.artist = "";
		this.album = "";
		this.artworkUrl = "";
		this.duration = 0;
    }
	/**
	 * Copy ctor
	 * @param src the src to copy.
	 */
	public AudioItemBuilder(final AudioItem src) {
		// Requires a non-null source, since every field is read from it.
		this.id = src.id;
		this.url = src.url;
		this.name = src.name;
		this.type = src.type;
		this.artist = src.artist;
		this.album = src.album;
		this.artworkUrl = src.artworkUrl;
		this.duration = src.duration;		
	}
	/**
	 * Builds the item.
	 * @return the new item
	 */
    public final AudioItem build() {return new AudioItem(this, (byte) 0);}
}
