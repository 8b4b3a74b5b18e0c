/*
 * Lists the states a cache entry can be in, each tied to a string resource for its on-screen
 * label; getLabel resolves that resource through a Context.
 */
package com.mivorio.dev86290.app229509;

import android.content.Context;

/**
 * State of one cache entry. The constant names are sent in broadcasts and saved with the map, so
 * they must not be renamed.
 */
public enum CacheState {
    /**
     * A label id of 0 marks the state as having no label resource.
     */
    NONE(0),
    QUEUED(R.string.cache_state_queued),
    DOWNLOADING(R.string.cache_state_downloading),
    DOWNLOADED(R.string.cache_state_downloaded),
    CANCELLED(R.string.cache_state_cancelled),
    ERROR(R.string.cache_state_error),
    READY(R.string.cache_state_ready),
    PLAYING(R.string.cache_state_playing),
    STREAMING(R.string.cache_state_streaming),
    PAUSED(R.string.cache_state_paused),
    STOPPED(R.string.cache_state_stopped);

    private final int labelId;

    CacheState(int labelId) {
        this.labelId = labelId;
    }

    /**
     * The text shown for this state; NONE has none.
     */
    public String getLabel(Context context) {
        // Looks up the label only when an id exists, so NONE returns an empty string instead of
        // calling getString with 0.
        return labelId != 0 ? context.getString(labelId) : "";
    }
}
