/*
 * Collects a playlist's id, name, details and per-track arrays through chained setters. build then
 * turns each file into an AudioItem and wraps them in a Playlist made without a context. A state
 * machine guards the run: PENDING, then RUNNING, then DONE or ERROR. CANCELLED can arrive at any
 * time and is never replaced.
 */
package com.mivorio.dev86290.app229509;

import java.util.Locale;

/**
 * Builds a Playlist from parallel arrays of files, titles, descriptions and track types (the
 * names of SourceKind). build runs on a worker thread; cancel may come from the main thread.
 */
public final class PlaylistExpander {

    /**
     * One PlaylistFile is reused and build clears its items each time. Playlist copies them, so an
     * earlier result is not changed.
     */
    private final PlaylistFile file = new PlaylistFile();
    private volatile TaskState state = TaskState.PENDING;
    private String[] files = new String[0];
    private String[] titles = new String[0];
    private String[] descs = new String[0];
    private String[] trackTypes = new String[0];

    public PlaylistExpander(final String id, final String name) {
        // Null id and name become empty strings, so the Playlist falls back to "Playlist" when
        // both are missing.
        file.id = id != null ? id : "";
        file.name = name != null ? name : "";
    }

    public PlaylistExpander setSource(final String source) {
        file.source = source;
        return this;
    }

    public PlaylistExpander withTitle(final String title) {
        file.title = title;
        return this;
    }

    public PlaylistExpander withDescription(final String description) {
        file.description = description;
        return this;
    }

    public PlaylistExpander withTags(final String tags) {
        file.tags = tags;
        return this;
    }

    public PlaylistExpander withResources(final String[] files, final String[] titles,
                                          final String[] descs, final String[] trackTypes) {
        this.files = files;
        this.titles = titles;
        this.descs = descs;
        this.trackTypes = trackTypes;
        return this;
    }

    /**
     * One item a file, in order, its URI also its id. Null when cancelled, when an array is
     * missing or shorter than the files, or for a track type that names no SourceKind.
     */
    public Playlist build() {
        if (!moveTo(TaskState.RUNNING)) {
            return null;
        }
        // Entries past files.length are ignored, while three files with only two titles end in
        // ERROR.
        if (files == null || titles == null || descs == null || trackTypes == null
                || titles.length < files.length || descs.length < files.length
                || trackTypes.length < files.length) {
            moveTo(TaskState.ERROR);
            return null;
        }
        file.items.clear();
        for (int i = 0; i < files.length; i++) {
            // Checked once per item, so a cancel from the main thread stops the loop at the next
            // file.
            if (isCancelled()) {
                return null;
            }
            AudioItemBuilder builder = new AudioItemBuilder();
            builder.id = files[i];
            builder.url = files[i];
            builder.name = titles[i];
            try {
                // Locale.US keeps the upper-casing independent of the device language, so " file "
                // becomes FILE. An unknown name or a null entry throws and ends in ERROR.
                builder.type = SourceKind.valueOf(trackTypes[i].trim().toUpperCase(Locale.US));
            } catch (RuntimeException e) {
                moveTo(TaskState.ERROR);
                return null;
            }
            AudioItem item = builder.build();
            item.description = descs[i];
            file.items.add(item);
        }
        Playlist playlist = new Playlist(file, null);
        // A cancel that arrives after the loop still makes the result null.
        return moveTo(TaskState.DONE) ? playlist : null;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    /**
     * Synchronized together with moveTo, so a cancel cannot land between moveTo's check and its
     * write and then be overwritten.
     */
    public synchronized void cancel() {
        state = TaskState.CANCELLED;
    }

    // a cancel is never overwritten: false once cancelled
    private synchronized boolean moveTo(final TaskState next) {
        if (state == TaskState.CANCELLED) {
            return false;
        }
        state = next;
        return true;
    }
}
