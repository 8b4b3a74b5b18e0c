/*
 * A Parcelable value for one playable track, built through AudioItemBuilder or read back from a
 * Parcel, from which the player takes its URI, title and SourceKind. The kind decides how
 * AudioService handles it: STREAM is a remote live stream whose list is resolved first, URI a
 * remote downloadable file, FILE a local file, and RESOURCE a raw resource or asset.
 */
package com.mivorio.dev86290.app229509;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The URI is the key of the item's cache entry and saved position.
 */
public final class AudioItem implements Parcelable {

    public static final Parcelable.Creator CREATOR = new AudioItemCreator();

    /**
     * Built once and shared, so empty() always returns the same instance.
     */
    private static final AudioItem EMPTY = new AudioItemBuilder().build();

    String id;
    String url;
    String name;
    SourceKind type;
    String artist;
    String album;
    String artworkUrl;
    int duration;           // seconds
    String description;     // null when there is none
    String date;            // as given by the source, "" when unknown

    /**
     * description and date are not taken from the builder: every built item starts with a null
     * description and an empty date.
     */
    AudioItem(final AudioItemBuilder builder, final byte unused) {
        this.id = builder.id;
        this.url = builder.url;
        this.name = builder.name;
        this.type = builder.type;
        this.artist = builder.artist;
        this.album = builder.album;
        this.artworkUrl = builder.artworkUrl;
        this.duration = builder.duration;
        this.description = null;
        this.date = "";
    }

    AudioItem(final Parcel in, final byte unused) {
        this.id = in.readString();
        this.url = in.readString();
        this.name = in.readString();
        // The kind travels by enum name; this constructor reads the fields in exactly the order
        // writeToParcel writes them, so the two must change together.
        this.type = SourceKind.valueOf(in.readString());
        this.artist = in.readString();
        this.album = in.readString();
        this.artworkUrl = in.readString();
        this.duration = in.readInt();
        this.description = in.readString();
        this.date = in.readString();
    }

    /** The item with no content, used where there is no current item. */
    public static AudioItem empty() {
        return EMPTY;
    }

    public String getId() {
        return id;
    }

    public String getUri() {
        return url;
    }

    public String getTitle() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public int getDuration() {
        return duration;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    /**
     * A STREAM counts as remote as well as live, so isRemote is true for both network kinds, while
     * only URI is downloadable.
     */
    public boolean isRemote() {
        return type == SourceKind.URI || type == SourceKind.STREAM;
    }

    public boolean isLocalFile() {
        return type == SourceKind.FILE;
    }

    public boolean isResource() {
        return type == SourceKind.RESOURCE;
    }

    public boolean isLiveStream() {
        return type == SourceKind.STREAM;
    }

    public boolean isDownloadable() {
        return type == SourceKind.URI;
    }

    public MediaSource getMediaSource() {
        // Returns a new MediaSource on each call, pairing the URL with the kind; AudioService
        // keeps it as the list address of a live stream.
        return new MediaSource(url, type);
    }

    /**
     * Same item: the same id or the same URI. The player's copy of an item can carry another URI
     * (a resolved stream) and keeps the id. An empty item matches nothing.
     */
    public boolean matches(final AudioItem other) {
        if (other == null) {
            return false;
        }
        return (id.length() > 0 && id.equals(other.id))
                || (url.length() > 0 && url.equals(other.url));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeString(id);
        out.writeString(url);
        out.writeString(name);
        out.writeString(type.name());
        out.writeString(artist);
        out.writeString(album);
        out.writeString(artworkUrl);
        out.writeInt(duration);
        out.writeString(description);
        out.writeString(date);
    }
}
