package com.mivorio.dev86290.app229509;

/**
 * Callback class.
 */
final class FileDeleteCallback implements DeleteCallback {
    /**
     * owner ref
     */
    final AudioCacheService service; 
    /**
     * URL ref
     */
    final String key;
    /**
     * Path ref
     */
    final String path;
    /**
     * Ctor
     * @param owner owner
     * @param fromUri the item's URI
     * @param path the path
     */
    FileDeleteCallback(final AudioCacheService owner, final String fromUri, final String path) {
        this.service = owner;
        this.key = fromUri;
        this.path = path;
    }

    @Override
    public void onComplete(final boolean success) {
        if (success) {
            // On success the flag is cleared and the state set to READY before the deletion is
            // broadcast.
            service.cache.setDownloaded(key, false);
            service.cache.setState(key, CacheState.READY);
            service.broadcastDeleted(key, path);
        } else {
            // On failure the cache entry is left as it was.
            service.broadcastErrorMessage(key, "Unable to delete file: '" + path + "'");
        }
    }
}
