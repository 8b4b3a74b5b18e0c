/*
 * Runs as an Android bound and started service that fronts a CacheStore map of audio items keyed
 * by source URI. Every CacheStore call is passed to the `cache` field, with an empty value
 * returned when that field is null. Downloads, cache-file saves and cache-file loads are handed to
 * other services through startService. Their results come back as broadcasts to three receivers
 * registered in onCreate, which update item state and re-send app-level events. The
 * saving/savingFile and loading/loadingFile pairs track the jobs in flight, pendingFile chains a
 * save of the open cache file into a load of the next one, and onDestroy unregisters the
 * receivers, saves the open file and drops the map.
 */
package com.mivorio.dev86290.app229509;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.webkit.URLUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Every CacheStore method checks `cache` for null because onDestroy sets it to null, and a
 * finished load replaces it with the map carried by the loader's broadcast, so the inner map can
 * change between calls.
 */
public class AudioCacheService extends Service implements CacheStore{
    private final Handler handler = new Handler();
    /**
     * Null until onCreate registers it and again after onDestroy unregisters it; the null check in
     * onCreate keeps it from being registered twice.
     */
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    /**
     * Replaced in onCreate when it equals AudioCacheMap.DEFAULT, replaced by the loader's parcel
     * on a LOADED broadcast, and set to null in onDestroy.
     */
    CacheStore cache = new AudioCacheMap();
    /**
     * Set by loadCache and cleared by the loader receiver on any matching result, and also reset
     * in onCreate and onDestroy.
     */
    boolean loading;
    /**
     * Set by saveCache and cleared by the saver receiver on any matching result, and also reset in
     * onCreate and onDestroy.
     */
    boolean saving;
    /**
     * Only one listener is kept, so a later addListener call replaces the earlier one.
     */
    CacheListener listener;
    /**
     * Name of the file the current map came from. It stays empty until a LOADED broadcast sets it,
     * and requestCacheFile treats empty as meaning no file is open yet.
     */
    String cacheFileName = "";
    /**
     * File of the load in flight. It is null before onCreate and empty when idle. A second
     * loadCache for the same name is ignored, and loader broadcasts for any other name are
     * dropped.
     */
    String loadingFile;
    /**
     * File of the save in flight, with the same rules as loadingFile: a repeated saveCache for it
     * is ignored, and saver broadcasts for other names are dropped.
     */
    String savingFile;
    /**
     * File to load once the running save ends, set by requestCacheFile.
     */
    String pendingFile = "";

    @Override
    public final CacheItem getCacheItem(String fromUri) {
        // Returns CacheItem.empty() rather than null when the map is gone, so callers get an
        // object either way.
        return cache != null ? cache.getCacheItem(fromUri) : CacheItem.empty();
    }

    @Override
    public final String getBasePath() {
        return cache != null ? cache.getBasePath() : "";
    }

    @Override
    public final void addListener(CacheListener listener) {
        // Not forwarded to the map. The map's own listener is the AudioCacheServiceListener
        // attached in onCreate, or the AudioCacheLoaderListener attached after a load.
        this.listener = listener;
    }

    @Override
    public final void setSavedPosition(String fromUri, int position) {
        // Like the other setters below, this does nothing once onDestroy has dropped the map.
        if (cache != null) cache.setSavedPosition(fromUri, position);
    }

    @Override
    public final void setItemState(String fromUri, int position, CacheState state) {
        if (cache != null) cache.setItemState(fromUri, position, state);
    }

    @Override
    public final void setState(String fromUri, CacheState state) {
        if (cache != null) cache.setState(fromUri, state);
    }

    @Override
    public final void setPath(String fromUri, String path) {
        if (cache != null) cache.setPath(fromUri, path);
    }    
    
    /**
     * Uses the same three extras as the ALREADY_IN_CACHE event in download, so one receiver can
     * read a fresh download and a cache hit the same way.
     */
    final void broadcastDownloaded(String fromUri, String toPath, boolean autoPlay) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app229509.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.mivorio.dev86290.app229509.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev86290.app229509.extra.TO_PATH", toPath);
        intent.putExtra("com.mivorio.dev86290.app229509.extra.AUTOPLAY", autoPlay);

        sendBroadcast(intent);
    }

    @Override
    public final void setDownloaded(String fromUri, boolean downloaded) {
        if (cache != null) cache.setDownloaded(fromUri, downloaded);
    }
    
    /**
     * Returns true when the file is already on disk or a job was handed to FileDownloader. Returns
     * false for a missing map, a null or empty URI, or no network connection.
     */
    public final boolean download(final String fromUri, boolean overwrite, final boolean autoplay) {
        if (cache == null || fromUri == null || fromUri.length() <= 0) return false;

        // An existing cached file is reported instead of downloaded again
        if (!overwrite && cache.isReady(fromUri)) {
            String cachedPath = cache.getPath(fromUri);
            // A READY entry whose file is gone from disk falls through to a fresh download instead
            // of being reported.
            if ((new File(cachedPath)).exists()) {
                cache.setState(fromUri, CacheState.READY);

                Intent intent = new Intent();
                intent.setAction("com.mivorio.dev86290.app229509.AudioCache.broadcast.ALREADY_IN_CACHE");
                intent.addCategory(Intent.CATEGORY_DEFAULT);

                intent.putExtra("com.mivorio.dev86290.app229509.extra.FROM_URI", fromUri);
                intent.putExtra("com.mivorio.dev86290.app229509.extra.TO_PATH", cachedPath);
                intent.putExtra("com.mivorio.dev86290.app229509.extra.AUTOPLAY", autoplay);

                sendBroadcast(intent);
                return true;
            }
        }

        // Without a connection nothing is queued and the item's state is left as it was.
        if (NetworkState.isConnected(this)) {
            // QUEUED is set before the job starts; FileDownloaderReceiver later moves the item to
            // DOWNLOADING, DOWNLOADED, CANCELLED or ERROR.
            cache.setState(fromUri, CacheState.QUEUED);

            final String basePath = cache.getBasePath();
            (new File(basePath)).mkdirs();

            // The target is the base directory joined with the name URLUtil.guessFileName derives
            // from the URI alone, since no content disposition or MIME type is passed.
            String toPath = new File(basePath, URLUtil.guessFileName(fromUri, null, null)).getAbsolutePath();

            // The path is stored in the map first, and the TO_PATH extra reads it back from the
            // map rather than using toPath directly.
            cache.setPath(fromUri, toPath);

            Intent intent = new Intent(this, FileDownloader.class);

            intent.putExtra("com.mivorio.dev86290.app229509.extra.FROM_URI", fromUri);
            intent.putExtra("com.mivorio.dev86290.app229509.extra.TO_PATH", cache.getPath(fromUri));
            // FileDownloader receives an audio Accept header together with a list of MIME types,
            // here only text/html, that it is told not to accept.
            intent.putExtra("com.mivorio.dev86290.app229509.extra.ACCEPT_HEADER", "audio/*");
            intent.putExtra("com.mivorio.dev86290.app229509.extra.AUTOPLAY", autoplay);
            intent.putExtra("com.mivorio.dev86290.app229509.extra.OVERWRITE", overwrite);

            ArrayList<String> list = new ArrayList<>();
            list.add("text/html");

            intent.putStringArrayListExtra("com.mivorio.dev86290.app229509.extra.UNACCEPTABLE_MIME_TYPES", list);

            startService(intent);
            return true;
        }

        return false;
    }    
    
    
    /**
     * Shares the ERROR action with broadcastError and broadcastFileError. This variant alone adds
     * ERROR_MESSAGE, and its FILE extra holds a source URI.
     */
    final void broadcastErrorMessage(String fromUri, String errorMessage) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app229509.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.mivorio.dev86290.app229509.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.mivorio.dev86290.app229509.extra.FILE", fromUri);

        sendBroadcast(intent);
    }
    
    /**
     * FILE is the empty string, so listeners cannot tell which item or file failed. The download
     * receiver sends this when the downloader's error has no message, and the saver and loader
     * receivers send it on any error.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app229509.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.mivorio.dev86290.app229509.extra.FILE", "");

        sendBroadcast(intent);
    }
    
    /**
     * The state travels as its enum name string, so state must not be null.
     */
    final void broadcastStatus(String fromUri, CacheState state) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app229509.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.mivorio.dev86290.app229509.extra.STATUS", state.name());
        intent.putExtra("com.mivorio.dev86290.app229509.extra.FILE", fromUri);

        sendBroadcast(intent);
    }
    
    final void broadcastDownloading(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app229509.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.mivorio.dev86290.app229509.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev86290.app229509.extra.TO_PATH", toPath);

        sendBroadcast(intent);
    }

    @Override
    public final boolean isCached(String fromUri) {
        // An item counts as not cached when there is no map.
        return cache != null ? cache.isCached(fromUri) : false;
    }

    final void broadcastDeleted(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app229509.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.mivorio.dev86290.app229509.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev86290.app229509.extra.TO_PATH", toPath);

        sendBroadcast(intent);
    }

    @Override
    public final boolean isReady(String fromUri) {
        return cache != null ? cache.isReady(fromUri) : false;
    }

    @Override
    public final int getSavedPosition(String fromUri) {
        // -1 stands for no position when there is no map.
        return cache != null ? cache.getSavedPosition(fromUri) : -1;
    }

    @Override
    public final CacheState getState(String fromUri) {
        // NONE is returned when there is no map, matching the other empty fallbacks.
        return cache != null ? cache.getState(fromUri) : CacheState.NONE;
    }

    @Override
    public final String getPath(String fromUri) {
        return cache != null ? cache.getPath(fromUri) : "";
    }

    @Override
    public final String getUrl(String path) {
        return cache != null ? cache.getUrl(path) : "";
    }

    @Override
    public final String getMimeType(String fromUri) {
        return cache != null ? cache.getMimeType(fromUri) : "";
    }

    /**
     * Ignores a null or empty name, a missing map, and a repeat request for the file already being
     * saved. The map is cast to AudioCacheMap and sent whole as an intent extra, so `cache` must
     * hold an AudioCacheMap. saving and savingFile are set before startService, so the saver's
     * result broadcast can be matched.
     */
    final void saveCache(String fileName) {
        if (fileName == null || fileName.length() <= 0) return;
        if (cache == null) return;
        // When savingFile is still null, before onCreate has run, equals returns false and the
        // save goes ahead.
        if (fileName.equals(savingFile)) return;

        Intent intent = new Intent(this, AudioCacheSaver.class);
        intent.putExtra("com.mivorio.dev86290.app229509.extra.AUDIO_CACHE", (AudioCacheMap)cache);
        intent.putExtra("com.mivorio.dev86290.app229509.extra.FILENAME", fileName);
        saving = true;
        savingFile = fileName;
        startService(intent);
    }

    /**
     * Only the file name goes to AudioCacheLoader. The loaded map arrives later in the LOADED
     * broadcast, and it replaces `cache` there, not here.
     */
    final void loadCache(String fileName) {
        if (fileName == null || fileName.length() <= 0) return;
        if (cache == null) return;
        if (fileName.equals(loadingFile)) return;
        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra("com.mivorio.dev86290.app229509.extra.FILENAME", fileName);
        loading = true;
        loadingFile = fileName;
        startService(intent);

        // Clearing a pending switch to the file now loading stops a later save result from
        // starting the same load again.
        if (fileName.equals(pendingFile)) pendingFile = "";
    }

    /**
     * Case trace: with no file open, the requested file is loaded at once. With a.dat open and
     * b.dat requested, b.dat becomes pending and a.dat is saved, and the saver receiver loads
     * b.dat when that save ends. Requesting a.dat again only cancels any pending switch.
     */
    public final void requestCacheFile(String fileName) {
        if (fileName == null || fileName.length() <= 0) return;

        if (cacheFileName == null || cacheFileName.length() == 0) {
            loadCache(fileName);
        } else if (!fileName.equals(cacheFileName)) {
            pendingFile = fileName;
            saveCache(cacheFileName);
        } else pendingFile = "";
    }
    
    public final void cancelDownload(final String fromUri) {
        if (cache == null || fromUri == null || fromUri.length() <= 0) return;
        
        CacheState state = cache.getState(fromUri);
        // Taken together, these two tests let only the DOWNLOADING state through, so QUEUED and
        // every other state return without sending a cancel.
        if (state == CacheState.QUEUED || state != CacheState.DOWNLOADING)
            return;
        
        Intent intent = new Intent("com.mivorio.dev86290.app229509.FileDownloader.action.CANCEL");
        // setPackage limits the cancel intent to this app's own components. The move to CANCELLED
        // comes later, from the downloader's broadcast.
        intent.setPackage(getPackageName());
        intent.putExtra("com.mivorio.dev86290.app229509.extra.FROM_URI", fromUri);
        
        startService(intent);

    }
    
    /**
     * Returns false for a missing map, an empty URI, no network, or an item that isReady rejects.
     * Otherwise it returns true, even when the stored path is empty and nothing is done. An
     * existing file is handed to FileDeleteTask with a callback that gets the service, URI and
     * path. A missing file only marks the entry as not downloaded and READY.
     */
    public final boolean deleteItem(final String fromUri) {
        if (cache == null || fromUri == null || fromUri.length() <= 0) return false;
        if (!NetworkState.isConnected(this)) return false;

        if (!cache.isReady(fromUri)) return false;
        final String toPath = cache.getPath(fromUri);

        if (toPath != null && toPath.length() > 0) {
            if ((new File(toPath)).exists()) {
                new FileDeleteTask(new FileDeleteCallback(this, fromUri, toPath)).execute(toPath);
            } else {
                cache.setDownloaded(fromUri, false);
                cache.setState(fromUri, CacheState.READY);
            }
        }

        return true;
    }

    final void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app229509.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.mivorio.dev86290.app229509.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    /**
     * Used for both save and load cancellation; the FILENAME extra tells which file was involved.
     */
    final void broadcastCancelled(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app229509.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.mivorio.dev86290.app229509.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastLoaded(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app229509.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.mivorio.dev86290.app229509.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }
 
    /**
     * Same ERROR action, but FILE holds a cache file name rather than a source URI.
     */
    final void broadcastFileError(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app229509.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.mivorio.dev86290.app229509.extra.FILE", fileName);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new CacheBinder wrapping this service.
        return new CacheBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again after all of
        // them had unbound.
        return true;
    }

    @Override
    public void onCreate() {
        // A null map or the DEFAULT instance is replaced first, so the service listener below is
        // never attached to the static DEFAULT map.
        if (cache == null || cache == AudioCacheMap.DEFAULT) {
            cache = new AudioCacheMap();
        }

        // Attaches the service-side listener to the map before any receiver can change item state.
        cache.addListener(new AudioCacheServiceListener(this));

        // Download results arrive under the FileDownloader actions listed here, and
        // FileDownloaderReceiver re-sends them under this service's own actions.
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app229509.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev86290.app229509.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev86290.app229509.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev86290.app229509.FileDownloader.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver(this);

            if (downloaderReceiver != null)
                registerAppReceiver(downloaderReceiver, filter);
        }

        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app229509.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.mivorio.dev86290.app229509.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev86290.app229509.AudioCacheSaver.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver(this);

            // Saving state is reset together with registering the saver receiver, so a fresh
            // service starts with no save in flight.
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, filter);
                saving = false;
                savingFile = "";
            }
        }

        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app229509.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.mivorio.dev86290.app229509.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev86290.app229509.AudioCacheLoader.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver(this);

            // Loading state is reset the same way, so the first loadCache of any file is not
            // skipped.
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, filter);
                loading = false;
                loadingFile = "";
            }
        }
    }

    /**
     * From API 33 the three-argument form marks each receiver as not exported, so only broadcasts
     * from within this app reach it; earlier versions use the plain two-argument call.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Order matters. Receivers are unregistered and savingFile is cleared first, so the final
     * saveCache is not skipped as a duplicate. That save needs `cache` to be non-null, so the map
     * is detached and set to null only after it. With no file loaded, cacheFileName is empty and
     * no save happens.
     */
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFile = "";
        }

        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFile = "";
        }

        // The saver receiver is already unregistered, so this last save's result never reaches the
        // service.
        saveCache(cacheFileName);

        if (cache != null) {
            cache.addListener(null);
        }

        // Any later CacheStore call on this instance falls back to its empty value.
        cache = null;
    };

    /**
     * START and SET_ITEM are accepted but do nothing. DOWNLOAD and DELETE pass the URI on and drop
     * the boolean result. START_NOT_STICKY keeps the system from restarting the service after it
     * is killed with no pending start.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();

        if (action.equals("com.mivorio.dev86290.app229509.AudioCache.action.START")) {

        } else if (action.equals("com.mivorio.dev86290.app229509.AudioCache.action.SAVE_CACHE")) {
            String fileName = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.FILENAME");
            // A missing or empty FILENAME falls back to the fixed default cache file name;
            // LOAD_CACHE below uses the same default.
            if (fileName == null || fileName.length() == 0) fileName = "com.mivorio.dev86290.app229509_cache.dat";

            saveCache(fileName);
        } else if (action.equals("com.mivorio.dev86290.app229509.AudioCache.action.LOAD_CACHE")) {
            String fileName = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.FILENAME");
            if (fileName == null || fileName.length() == 0) fileName = "com.mivorio.dev86290.app229509_cache.dat";

            loadCache(fileName);
        } else if (action.equals("com.mivorio.dev86290.app229509.AudioCache.action.SET_ITEM")) {

        } else if (action.equals("com.mivorio.dev86290.app229509.AudioCache.action.DOWNLOAD")) {
            String fromUri = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.FROM_URI");
            // Both flags default to false, so a bare DOWNLOAD uses the cached file when present
            // and does not ask for autoplay.
            boolean overwrite = intent.getBooleanExtra("com.mivorio.dev86290.app229509.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app229509.extra.AUTOPLAY", false);

            download(fromUri, overwrite, autoplay);
            
        } else if (action.equals("com.mivorio.dev86290.app229509.AudioCache.action.DELETE")) {
            String fromUri = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.FROM_URI");

            deleteItem(fromUri);
            
        }

        return Service.START_NOT_STICKY;
    }

    /**
     * Maps downloader broadcasts onto item state and re-sends them under this service's actions.
     * Each branch ignores a URI that is empty or not in the map. It reads service.cache directly,
     * which stays non-null while registered because onDestroy unregisters before it drops the map.
     */
    public static class FileDownloaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public FileDownloaderReceiver(AudioCacheService service) {
            super();
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // This test stands apart from the chain below, but the actions differ, so at most one
            // branch runs for a given broadcast.
            if ("com.mivorio.dev86290.app229509.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0 && service.cache.isCached(fromUri)) {
                    String toPath = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.TO_PATH");
                    service.cache.setState(fromUri, CacheState.DOWNLOADING);
                    service.broadcastDownloading(fromUri, toPath);
                }
            }

            if ("com.mivorio.dev86290.app229509.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0 && service.cache.isCached(fromUri)) {
                    String toPath = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.TO_PATH");
                    service.cache.setDownloaded(fromUri, true);
                    // After this, download will report the item as already cached only if the
                    // map's isReady accepts this state and the file still exists.
                    service.cache.setState(fromUri, CacheState.DOWNLOADED);

                    boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev86290.app229509.extra.AUTOPLAY", false);
                    service.broadcastDownloaded(fromUri, toPath, autoPlay);
                }

            } else if ("com.mivorio.dev86290.app229509.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0 && service.cache.isCached(fromUri)) {
                    // Only the state changes; no app-level broadcast is sent for a cancelled
                    // download.
                    service.cache.setState(fromUri, CacheState.CANCELLED);
                }

            } else if ("com.mivorio.dev86290.app229509.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0 && service.cache.isCached(fromUri)) {
                    service.cache.setState(fromUri, CacheState.ERROR);
                    String errorMessage = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.ERROR_MESSAGE");
                    // A non-empty message is forwarded together with the URI; otherwise the
                    // generic error is sent with an empty FILE.
                    if (errorMessage != null && errorMessage.length() > 0)
                        service.broadcastErrorMessage(fromUri, errorMessage);
                    else
                        service.broadcastError();
                }

            }
        }
    }

    /* Receiver for AudioCacheSaver broadcasts.
     */

    public static class AudioCacheSaverReceiver extends BroadcastReceiver {
        /**
         * Each result counts only if its file name matches the save in flight. On success,
         * cancellation and error alike, a pending file is then loaded, so a cache file switch never
         * waits on a failed save.
         */
        final AudioCacheService service;

        public AudioCacheSaverReceiver(AudioCacheService service) {
            super();
            this.service = service;
        }

        /**
         * The three branches differ only in the event they re-send: SAVED, CANCELLED, or a generic
         * ERROR that names no file.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev86290.app229509.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.FILENAME");
                if (fileName != null && fileName.equals(service.savingFile)) {

                    service.broadcastSaved(fileName);
                    service.saving = false;
                    service.savingFile = "";

                    if (service.pendingFile != null && service.pendingFile.length() > 0) {
                        // loadCache already clears pendingFile when it starts that load. The
                        // assignment after it still matters when loadCache returns early, for
                        // example because the same file is already loading.
                        service.loadCache(service.pendingFile);
                        service.pendingFile = "";
                    }
                }
            } else if ("com.mivorio.dev86290.app229509.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.FILENAME");
                if (fileName != null && fileName.equals(service.savingFile)) {

                    service.broadcastCancelled(fileName);
                    service.saving = false;
                    service.savingFile = "";

                    if (service.pendingFile != null && service.pendingFile.length() > 0) {
                        service.loadCache(service.pendingFile);
                        service.pendingFile = "";
                    }
                }
            } else if ("com.mivorio.dev86290.app229509.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.FILENAME");
                if (fileName != null && fileName.equals(service.savingFile)) {

                    service.broadcastError();
                    service.saving = false;
                    service.savingFile = "";

                    if (service.pendingFile != null && service.pendingFile.length() > 0) {
                        service.loadCache(service.pendingFile);
                        service.pendingFile = "";
                    }
                }
            }
        }
    }

    /**
     * On LOADED it swaps in the map carried by the broadcast and records its file name. CANCELLED
     * and ERROR leave both the current map and cacheFileName unchanged.
     */
    public static class AudioCacheLoaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheLoaderReceiver(AudioCacheService service) {
            super();
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev86290.app229509.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.FILENAME");
                // Results for any file other than the one in flight are dropped, so an older load
                // finishing late cannot replace the map.
                if (fileName != null && fileName.equals(service.loadingFile)) {

                    service.cacheFileName = fileName;
                    // The map is replaced whole, and the listener attached in onCreate stays with
                    // the old map, so a listener is attached to the new one below.
                    service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev86290.app229509.extra.AUDIO_CACHE");

                    // A pending switch to the file that has just arrived is no longer needed.
                    if (fileName.equals(service.pendingFile)) service.pendingFile = "";

                    service.cache.addListener(new AudioCacheLoaderListener(this));

                    service.broadcastLoaded(fileName);
                    // Loading state is cleared only after LOADED has gone out, so a loadCache of
                    // the same file during the broadcast is still ignored.
                    service.loading = false;
                    service.loadingFile = "";
                }
            } else if ("com.mivorio.dev86290.app229509.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.FILENAME");
                if (fileName != null && fileName.equals(service.loadingFile)) {

                    service.broadcastCancelled(fileName);
                    service.loading = false;
                    service.loadingFile = "";
                }
            } else if ("com.mivorio.dev86290.app229509.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev86290.app229509.extra.FILENAME");
                if (fileName != null && fileName.equals(service.loadingFile)) {

                    service.broadcastError();
                    service.loading = false;
                    service.loadingFile = "";
                }
            }
        }
    }
}
