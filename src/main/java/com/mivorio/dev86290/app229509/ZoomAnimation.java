/*
 * Steps an ImageViewTouchBase's zoom from oldScale toward targetScale around a fixed center. It
 * reposts itself on the view's handler every 16 ms until durationMs have passed since
 * construction.
 */
package com.mivorio.dev86290.app229509;

import android.os.SystemClock;

/**
 * One step of an animated zoom; posts itself again until the duration is over.
 */
final class ZoomAnimation implements Runnable {
    private static final long FRAME_MS = 16;

    private final ImageViewTouchBase view;
    private final long startTime;
    private final float oldScale;
    private final float targetScale;
    private final float centerX;
    private final float centerY;
    private final float durationMs;

    ZoomAnimation(final ImageViewTouchBase view, final float oldScale, final float targetScale,
            final float centerX, final float centerY, final float durationMs) {
        this.view = view;
        // Timing starts when the object is built, not at its first run.
        this.startTime = SystemClock.uptimeMillis();
        this.oldScale = oldScale;
        this.targetScale = targetScale;
        this.centerX = centerX;
        this.centerY = centerY;
        this.durationMs = durationMs;
    }

    public final void run() {
        final float elapsed = SystemClock.uptimeMillis() - startTime;
        if (elapsed >= durationMs) {
            // The last step lands exactly on targetScale and does not repost, which ends the
            // chain; a duration of 0 or less jumps there on the first run.
            view.zoomTo(targetScale, centerX, centerY);
        } else {
            view.zoomTo(oldScale + Easing.easeOutCubic(elapsed, targetScale - oldScale, durationMs), centerX, centerY);
            view.handler.postDelayed(this, FRAME_MS);
        }
    }
}
