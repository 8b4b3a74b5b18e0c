/*
 * Holds immutable tag values copied from a TrackMetadataBuilder at construction, so later changes
 * to the builder leave a built instance unchanged.
 */
package com.mivorio.dev86290.app229509;

/**
 * Tags read from a track. Every value is "" when unknown.
 */
final class TrackMetadata {
    /**
     * Built from an untouched builder, so every field holds the builder's defaults.
     */
    private static final TrackMetadata EMPTY = new TrackMetadataBuilder().build();

    final String title;
    final String artist;
    final String album;
    final String year;
    final String duration;
    final String genre;

    /**
     * No field can be null here, since the builder starts every field non-null and its setters
     * replace null.
     */
    TrackMetadata(TrackMetadataBuilder builder) {
        this.title = builder.title;
        this.artist = builder.artist;
        this.album = builder.album;
        this.year = builder.year;
        this.duration = builder.duration;
        this.genre = builder.genre;
    }

    /**
     * The one instance that stands for "nothing was read".
     */
    static TrackMetadata empty() {
        return EMPTY;
    }

    String getTitle() {
        return title;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }
}
