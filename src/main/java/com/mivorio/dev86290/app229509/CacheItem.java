/*
 * An immutable, parcelable cache entry that holds a saved position, a state, a downloaded flag and
 * a path. The builder constructor turns missing values into defaults, and a Parcel round trip
 * rebuilds the same fields in the same order that writeToParcel wrote them.
 */
package com.mivorio.dev86290.app229509;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cache entry as the map hands it out: saved position, state, downloaded flag and file path.
 * Changes go through CacheItemBuilder.
 */
public final class CacheItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new CacheItemCreator();
    /**
     * One shared instance built from a default builder, so every unknown URI gets the same object
     * with state NONE and an empty path.
     */
    private static final CacheItem EMPTY = new CacheItem(new CacheItemBuilder());

    final int savedPosition;
    final CacheState state;
    final boolean downloaded;
    final String path;

    CacheItem(CacheItemBuilder builder) {
        savedPosition = builder.savedPosition;
        // A null state from the builder becomes NONE, so getState and writeToParcel never see
        // null.
        state = builder.state != null ? builder.state : CacheState.NONE;
        downloaded = builder.downloaded;
        // A null path becomes the empty string rather than null.
        path = builder.path != null ? builder.path : "";
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing either order alone
     * breaks unparcelling.
     */
    CacheItem(Parcel in) {
        savedPosition = in.readInt();
        // The state travels as its constant name, so valueOf throws if the name is missing or no
        // longer matches a constant.
        state = CacheState.valueOf(in.readString());
        downloaded = in.readByte() != 0;
        path = in.readString();
    }

    // the entry of an unknown URI
    public static CacheItem empty() {
        return EMPTY;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public CacheState getState() {
        return state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(savedPosition);
        dest.writeString(state.name());
        dest.writeByte((byte) (downloaded ? 1 : 0));
        dest.writeString(path);
    }
}
