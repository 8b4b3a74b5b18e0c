/*
 * Parcelable.Creator that rebuilds an AudioItem from a Parcel through its package-private
 * constructor, and allocates AudioItem arrays of the requested size for unparcelling.
 */
package com.mivorio.dev86290.app229509;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator for {@link AudioItem}.
 */
final class AudioItemCreator implements Parcelable.Creator {

    /**
     * .
     * @see android.os.Parcelable.Creator#createFromParcel(Parcel)
     */
    @Override
    public Object createFromParcel(final Parcel in) {
        return new AudioItem(in, (byte) 0);
    }

    /**
     * .
     * @see android.os.Parcelable.Creator#newArray(int)
     */
    @Override
    public Object[] newArray(final int size) {
        return new AudioItem[size];
    }
}
