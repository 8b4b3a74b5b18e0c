/*
 * Rebuilds Playlists from parcels for Playlist.CREATOR and makes arrays of them.
 */
package com.mivorio.dev86290.app229509;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator for {@link Playlist}.
 */
final class PlaylistCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(final Parcel in) {
        return new Playlist(in);
    }

    @Override
    public Object[] newArray(final int size) {
        // A Playlist array, so callers can cast it to Playlist[].
        return new Playlist[size];
    }
}
