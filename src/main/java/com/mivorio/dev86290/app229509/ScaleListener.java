package com.mivorio.dev86290.app229509;

/**
 * Pinch zoom for an ImageViewTouch: scales around the fingers, and may pass the zoom limits until
 * the fingers lift (ImageViewTouch then snaps back).
 */
final class ScaleListener {
    private final ImageViewTouch view;

    ScaleListener(final ImageViewTouch view) {
        this.view = view;
    }

    public final boolean onScaleBegin() {
        return true;
    }

    // factor is the change since the last step
    public final boolean onScale(final float factor, final float focusX, final float focusY) {
        final ImageViewTouch v = view;
        final float targetScale = v.currentScale * factor;
        v.zoomTo(targetScale, focusX, focusY);
        v.currentScale = targetScale;
        // the next double tap zooms in again
        v.zoomDirection = 1;
        return true;
    }

    public final void onScaleEnd() {
    }
}
