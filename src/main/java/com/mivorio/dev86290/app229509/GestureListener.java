/*
 * Turns double taps and one-finger drags on an ImageViewTouch into zoom and pan calls. A
 * GestureDetector feeds it the touch events.
 */
package com.mivorio.dev86290.app229509;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Taps and drags on an ImageViewTouch: a double tap steps the zoom (nextZoomScale), a drag pans a
 * zoomed image.
 */
final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    private final ImageViewTouch view;

    GestureListener(final ImageViewTouch view) {
        this.view = view;
    }

    @Override
    public final boolean onDoubleTap(final MotionEvent e) {
        final ImageViewTouch v = view;
        // The target scale comes from nextZoomScale, given the current zoom and the maximum. The
        // zoom is animated over 200 ms around the tap point.
        v.zoomTo(v.nextZoomScale(v.getScale(), v.getMaxZoom()), e.getX(), e.getY(), 200f);
        return true;
    }

    @Override
    public final boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
        final ImageViewTouch v = view;
        // Drags are left alone in three cases: more than one finger is down, a pinch is running,
        // or the image is at fit scale or smaller. So a fitted image is never moved.
        if (e2.getPointerCount() > 1 || v.scaleDetector.isInProgress() || v.getScale() <= 1f) {
            return false;
        }
        v.dragging = true;
        // The distances are the previous position minus the current one, so they are negated to
        // make the image follow the finger.
        v.panBy(-distanceX, -distanceY);
        return true;
    }
}
