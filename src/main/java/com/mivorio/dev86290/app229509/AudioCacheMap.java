/*
 * Holds per-URI CacheItem values in a HashMap guarded by the object's monitor. Each setter copies
 * the current item into a CacheItemBuilder, changes one field and puts the rebuilt item back, so
 * stored items are replaced rather than edited. The map persists in two ways: write and read use a
 * DataOutputStream format headed by FILE_FORMAT for AudioCacheSaver and AudioCacheLoader, while
 * writeToParcel and the Parcel constructor carry it inside intents. Only setState notifies, and
 * only the listener that was registered last.
 */
package com.mivorio.dev86290.app229509;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The cache entries keyed by item URI: state, file path, saved position and downloaded
 * flag, each held as a CacheItem. An unknown URI reads as CacheItem.empty(); a setter creates its
 * entry. Safe to use from several threads; the listener is called outside the lock.
 */
public final class AudioCacheMap implements CacheStore, Parcelable {
    public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();
    /**
     * Shared placeholder; AudioCacheService swaps it for a map of its own.
     */
    static final AudioCacheMap DEFAULT = new AudioCacheMap();
    // first int of a saved map
    private static final int FILE_FORMAT = 0x41434d31;

    private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    /**
     * There is at most one listener: addListener replaces any earlier one, and null clears it.
     */
    private CacheListener listener;

    public AudioCacheMap() {
    }

    /**
     * Reads the count and then that many pairs of URI and CacheItem, in the order writeToParcel
     * wrote them; the byte argument is not read.
     */
    AudioCacheMap(Parcel in, byte unused) {
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String uri = in.readString();
            items.put(uri, new CacheItem(in));
        }
    }

    /**
     * Reads what write() wrote.
     */
    static AudioCacheMap read(DataInputStream in) throws IOException {
        // A stream whose first int differs is rejected before anything else is read, so
        // AudioCacheLoader answers ERROR for such files.
        if (in.readInt() != FILE_FORMAT) throw new IOException("Not a cache file");
        AudioCacheMap map = new AudioCacheMap();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String uri = in.readUTF();
            CacheItemBuilder builder = new CacheItemBuilder();
            try {
                // States are stored by name, so renaming a CacheState constant makes older files
                // fail with this IOException.
                builder.state = CacheState.valueOf(in.readUTF());
            } catch (IllegalArgumentException e) {
                throw new IOException("Unknown cache state");
            }
            builder.path = in.readUTF();
            builder.savedPosition = in.readInt();
            builder.downloaded = in.readBoolean();
            map.items.put(uri, builder.build());
        }
        return map;
    }

    /**
     * Writes the header, the entry count and then, for each entry, the URI, state name, path,
     * saved position and downloaded flag; read must take the fields in this same order.
     */
    synchronized void write(DataOutputStream out) throws IOException {
        out.writeInt(FILE_FORMAT);
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeUTF(entry.getKey());
            out.writeUTF(item.state.name());
            out.writeUTF(item.path);
            out.writeInt(item.savedPosition);
            out.writeBoolean(item.downloaded);
        }
    }

    @Override
    public synchronized CacheItem getCacheItem(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? item : CacheItem.empty();
    }

    /**
     * The folder for downloaded files, in the app's folder on external storage.
     */
    @Override
    public String getBasePath() {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.mivorio.dev86290.app229509/files/audio").getAbsolutePath();
    }

    @Override
    public synchronized void addListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSavedPosition(String uri, int position) {
        synchronized (this) {
            // A new URI starts from CacheItem.empty(), so setting a position creates the entry.
            CacheItemBuilder builder = new CacheItemBuilder(getCacheItem(uri));
            builder.savedPosition = position;
            items.put(uri, builder.build());
        }
    }

    @Override
    public void setItemState(String uri, int position, CacheState state) {
        // These are two separately locked steps: the position is stored before setState decides
        // whether to notify.
        setSavedPosition(uri, position);
        setState(uri, state);
    }

    @Override
    public void setState(String uri, CacheState state) {
        CacheListener told;
        synchronized (this) {
            CacheItem item = getCacheItem(uri);
            // The listener is captured when the state differs or the URI had no entry yet, so
            // setting a state on an unknown URI notifies even when it equals empty()'s state.
            told = item.state != state || !items.containsKey(uri) ? listener : null;
            CacheItemBuilder builder = new CacheItemBuilder(item);
            builder.state = state;
            items.put(uri, builder.build());
        }
        // The listener is called after the lock is released, so it can call back into this map
        // without the monitor being held.
        if (told != null) told.onStateChanged(uri, state);
    }

    @Override
    public synchronized void setPath(String uri, String path) {
        CacheItemBuilder builder = new CacheItemBuilder(getCacheItem(uri));
        builder.path = path;
        items.put(uri, builder.build());
    }

    @Override
    public synchronized void setDownloaded(String uri, boolean downloaded) {
        CacheItemBuilder builder = new CacheItemBuilder(getCacheItem(uri));
        builder.downloaded = downloaded;
        items.put(uri, builder.build());
    }

    @Override
    public synchronized boolean isCached(String uri) {
        return items.containsKey(uri);
    }

    @Override
    public synchronized boolean isReady(String uri) {
        // Ready means the downloaded flag is set; an unknown URI reads empty()'s flag.
        return getCacheItem(uri).downloaded;
    }

    @Override
    public synchronized int getSavedPosition(String uri) {
        return getCacheItem(uri).savedPosition;
    }

    @Override
    public synchronized CacheState getState(String uri) {
        return getCacheItem(uri).state;
    }

    @Override
    public synchronized String getPath(String uri) {
        return getCacheItem(uri).path;
    }

    /**
     * The URI whose entry holds this path, or "".
     */
    @Override
    public synchronized String getUrl(String path) {
        if (path != null && path.length() > 0) {
            // This is a linear scan; when several entries share a path, whichever entry the
            // HashMap yields first wins.
            for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
                if (path.equals(entry.getValue().path)) return entry.getKey();
            }
        }
        return "";
    }

    /**
     * The MIME type that the URI's file extension stands for, or "".
     */
    @Override
    public String getMimeType(String uri) {
        String extension = uri != null ? MimeTypeMap.getFileExtensionFromUrl(uri) : null;
        // The extension is lower-cased before the lookup; a URI without an extension yields an
        // empty string.
        String type = extension != null && extension.length() > 0 ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase()) : null;
        return type != null ? type : "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            dest.writeString(entry.getKey());
            entry.getValue().writeToParcel(dest, flags);
        }
    }
}
