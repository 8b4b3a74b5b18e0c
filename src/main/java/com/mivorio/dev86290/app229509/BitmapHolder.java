/*
 * Wraps one Bitmap that never changes after construction, and getBitmap returns the same reference
 * that the constructor was given.
 */
package com.mivorio.dev86290.app229509;

import android.graphics.Bitmap;

/**
 * Holds the bitmap an ImageViewTouchBase shows.
 */
public final class BitmapHolder {
    private final Bitmap bitmap;

    public BitmapHolder(final Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }
}
