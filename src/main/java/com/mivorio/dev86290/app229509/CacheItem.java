package com.mivorio.dev86290.app229509;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cache entry as the map hands it out: saved position (duration), state (type), downloaded
 * flag (cached) and file path (name). Changes go through CacheItemBuilder.
 */
public final class CacheItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new CacheItemCreator();
    private static final CacheItem EMPTY = new CacheItem(new CacheItemBuilder());

    final int duration;
    final CacheState type;
    final boolean cached;
    final String name;

    CacheItem(CacheItemBuilder builder) {
        duration = builder.duration;
        type = builder.type != null ? builder.type : CacheState.NONE;
        cached = builder.cached;
        name = builder.name != null ? builder.name : "";
    }

    CacheItem(Parcel in) {
        duration = in.readInt();
        type = CacheState.valueOf(in.readString());
        cached = in.readByte() != 0;
        name = in.readString();
    }

    // the entry of an unknown URI
    public static CacheItem empty() {
        return EMPTY;
    }

    public boolean isDownloaded() {
        return cached;
    }

    public CacheState getState() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(duration);
        dest.writeString(type.name());
        dest.writeByte((byte) (cached ? 1 : 0));
        dest.writeString(name);
    }
}
