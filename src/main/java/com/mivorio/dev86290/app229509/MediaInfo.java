package com.mivorio.dev86290.app229509;

import java.util.ArrayList;
import java.util.List;

/**
 * Holder class for media information.
 */
final class MediaInfo {
    /**
     * The media info owner.
     */
    final MediaInfoOwner owner;
    /**
     * Title of the stream.  Default is blank.
     */
    String title;
    /**
     * Artist of the stream.  Default is blank.
     */
    String artist;
    /**
     * Album of the stream.  Default is blank.
     */
    String album;
    /**
     * Image url. Default is blank.
     */
    String imageUrl;
    /**
     * Tag list.
     */
    List tags;

    /**
     * Constructor
     * @param owner owner
     */
    private MediaInfo(MediaInfoOwner owner) {
        // Fields start as empty strings and an empty list, never null, so readers of a new
        // instance need no null checks.
        this.owner = owner;
        // assign defaults
        title = "";
        artist = "";
        album = "";
        imageUrl = "";
        tags = new ArrayList();
    }

    MediaInfo(MediaInfoOwner owner, byte unused) {
        this(owner);
    }
}
