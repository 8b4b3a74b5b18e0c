/*
 * Immutable pair of a source URL and the SourceKind it is read as.
 */
package com.mivorio.dev86290.app229509;

/**
 * The address an item plays from and its kind.
 */
public final class MediaSource {
    private final String url;
    private final SourceKind kind;

    public MediaSource(String url, SourceKind kind) {
        this.url = url;
        this.kind = kind;
    }

    public String getSourceUrl() {
        return url;
    }

    // local files and resources need no network
    public boolean isLocal() {
        // Every other kind, and a null kind, counts as not local.
        return kind == SourceKind.FILE || kind == SourceKind.RESOURCE;
    }
}
