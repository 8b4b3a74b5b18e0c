/*
 * Turns each cursor row into a PhotoPageFragment. The fragment gets the row's image URL, and the
 * row's title only when the owning activity's showTitle is set.
 */
package com.mivorio.dev86290.app229509;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * One PhotoPageFragment a stored feed entry.
 */
final class PhotoPagerAdapter extends CursorPagerAdapter {
    final RSSPhotoContentActivity owner;

    PhotoPagerAdapter(final RSSPhotoContentActivity owner, final FragmentManager fm, final Cursor cursor) {
        super(owner, fm, cursor);
        this.owner = owner;
    }

    @Override
    public Fragment createFragment(final Context context, final Cursor cursor) {
        // A null title makes the page show no title, and a null or empty URL makes it load
        // nothing.
        return PhotoPageFragment.newInstance(
                cursor.getString(cursor.getColumnIndexOrThrow(RSSActivityBase.COLUMN_IMAGE)),
                owner.showTitle ? cursor.getString(cursor.getColumnIndexOrThrow(RSSActivityBase.COLUMN_TITLE)) : null);
    }
}
