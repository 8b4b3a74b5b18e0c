/*
 * Mutable, chainable collector of tag strings that build turns into a TrackMetadata. Each build
 * call yields a new instance with the values set so far, and the builder can keep changing
 * afterwards.
 */
package com.mivorio.dev86290.app229509;

/**
 * Builder for {@link TrackMetadata}. A null value is kept as "".
 */
final class TrackMetadataBuilder {
    /**
     * Every field starts empty, so a tag that was never set reads the same as one set to null.
     */
    String title = "";
    String artist = "";
    String album = "";
    String year = "";
    String duration = "";
    String genre = "";

    TrackMetadataBuilder title(String value) {
        title = value != null ? value : "";
        return this;
    }

    TrackMetadataBuilder artist(String value) {
        artist = value != null ? value : "";
        return this;
    }

    TrackMetadataBuilder album(String value) {
        album = value != null ? value : "";
        return this;
    }

    TrackMetadataBuilder year(String value) {
        year = value != null ? value : "";
        return this;
    }

    TrackMetadataBuilder duration(String value) {
        duration = value != null ? value : "";
        return this;
    }

    TrackMetadataBuilder genre(String value) {
        genre = value != null ? value : "";
        return this;
    }

    TrackMetadata build() {
        return new TrackMetadata(this);
    }
}
