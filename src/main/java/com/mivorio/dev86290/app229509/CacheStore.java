package com.mivorio.dev86290.app229509;

/**
 * Most members are keyed by url; getCacheItem, getState and getUrl take a path, and getPath and
 * getUrl map between the two.
 */
public interface CacheStore {
    CacheItem getCacheItem(String path);
    String getBasePath();
    void addListener(CacheListener listener);
    void setVersion(String path, int version);
    void setItemState(String url, int version, CacheState state);
    void setState(String url, CacheState state);
    void setPath(String url, String path);
    void setFlag(String url, boolean flag);
    boolean isCached(String url);
    boolean isReady(String url);
    int getVersion(String url);
    CacheState getState(String path);
    String getPath(String url);
    String getUrl(String path);
    String getMimeType(String url);
}
