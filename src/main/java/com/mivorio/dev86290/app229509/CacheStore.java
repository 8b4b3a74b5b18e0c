package com.mivorio.dev86290.app229509;

/**
 * All members are keyed by url except getUrl, which takes a path; getPath and getUrl map between
 * the two.
 */
public interface CacheStore {
    CacheItem getCacheItem(String url);
    String getBasePath();
    void addListener(CacheListener listener);
    void setSavedPosition(String url, int position);
    void setItemState(String url, int position, CacheState state);
    void setState(String url, CacheState state);
    void setPath(String url, String path);
    void setDownloaded(String url, boolean downloaded);
    boolean isCached(String url);
    boolean isReady(String url);
    int getSavedPosition(String url);
    CacheState getState(String url);
    String getPath(String url);
    String getUrl(String path);
    String getMimeType(String url);
}
