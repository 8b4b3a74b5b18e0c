/*
 * Volley image listener that hands a loaded bitmap to one TouchImageView.
 */
package com.mivorio.dev86290.app229509;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Puts a loaded photo into its page's TouchImageView; a photo that fails to load leaves the page
 * blank.
 */
final class PhotoImageListener implements ImageLoader.ImageListener {
    final TouchImageView view;

    PhotoImageListener(final TouchImageView view) {
        this.view = view;
    }

    @Override
    public void onResponse(final ImageLoader.ImageContainer response, final boolean isImmediate) {
        Bitmap bitmap = response.getBitmap();
        // Volley first calls with no bitmap when the image is not cached. That call is skipped,
        // and the later call sets the image.
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
    }
}
