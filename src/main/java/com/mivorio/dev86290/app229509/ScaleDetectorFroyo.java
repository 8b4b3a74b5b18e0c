package com.mivorio.dev86290.app229509;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Pinch detection by the platform's ScaleGestureDetector (SDK 8 and later).
 */
final class ScaleDetectorFroyo extends ScaleDetector implements ScaleGestureDetector.OnScaleGestureListener {
    private final ScaleGestureDetector detector;

    ScaleDetectorFroyo(final Context context) {
        detector = new ScaleGestureDetector(context, this);
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    @Override
    public final boolean isInProgress() {
        return detector.isInProgress();
    }

    public final boolean onScaleBegin(final ScaleGestureDetector d) {
        return listener != null && listener.onScaleBegin();
    }

    public final boolean onScale(final ScaleGestureDetector d) {
        return listener != null && listener.onScale(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
    }

    public final void onScaleEnd(final ScaleGestureDetector d) {
        if (listener != null) {
            listener.onScaleEnd();
        }
    }
}
