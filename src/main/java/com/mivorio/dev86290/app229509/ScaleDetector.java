package com.mivorio.dev86290.app229509;

import android.view.MotionEvent;

/**
 * Finds two-finger pinches in touch events and reports them to its listener.
 */
abstract class ScaleDetector {
    ScaleListener listener;

    public abstract boolean onTouchEvent(MotionEvent event);

    // true between the start and the end of a pinch
    public abstract boolean isInProgress();
}
