/*
 * Extends FeedAdapter's binding: it loads each row's image URL into the view's photo
 * NetworkImageView through one ImageLoader shared by all instances.
 */
package com.mivorio.dev86290.app229509;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * Feed entries as photos: the "photo" NetworkImageView of each view loads the entry's image URL
 * through the ImageLoader set for the class.
 */
public class PhotoFeedAdapter extends FeedAdapter {
    /**
     * Static, so setImageLoader changes the loader for every adapter. Rows bound before it is
     * called get a null loader.
     */
    private static ImageLoader imageLoader = null;

    public PhotoFeedAdapter(final Context context, final Cursor c, final int layoutResId) {
        super(context, c, layoutResId);
    }

    static void setImageLoader(final ImageLoader loader) {
        imageLoader = loader;
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        super.bindView(view, context, cursor);
        NetworkImageView photo = (NetworkImageView) view.findViewById(R.id.photo);
        // Layouts without a photo view get only the base binding.
        if (photo != null) {
            // A null URL clears a recycled view; an entry without an image stays blank.
            String url = cursor.getString(cursor.getColumnIndexOrThrow(RSSActivityBase.COLUMN_IMAGE));
            photo.setImageUrl(url == null || url.length() == 0 ? null : url, imageLoader);
        }
    }
}
