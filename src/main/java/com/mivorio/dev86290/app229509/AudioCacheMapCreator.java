package com.mivorio.dev86290.app229509;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator for AudioCacheMap.
 */
final class AudioCacheMapCreator implements Parcelable.Creator {
    /**
     * Just calls the ctor.
     * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
     */
    @Override
    public Object createFromParcel(final Parcel in) {
        // The byte argument is ignored; it selects the package-level constructor that reads the
        // parcel.
        return new AudioCacheMap(in, (byte) 0);
    }

    /**
     * Just create an array.
     * @see android.os.Parcelable.Creator#newArray(int)
     */
    @Override
    public Object[] newArray(final int size) {
        return new AudioCacheMap[size];
    }
}
