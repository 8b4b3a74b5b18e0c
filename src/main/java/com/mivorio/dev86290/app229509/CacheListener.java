package com.mivorio.dev86290.app229509;

/**
 * Listener for cache updates.
 */
public interface CacheListener {
    /**
     * Called with the key whose state changed and its new state.
     */
    void onStateChanged(String key, CacheState state);
}
