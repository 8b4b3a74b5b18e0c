/*
 * Image view that adds pinch zoom and gesture handling to ImageViewTouchBase. initialize builds a
 * gesture listener, a scale listener and a scale detector chosen by SDK level. onTouchEvent gives
 * every event to the scale detector, passes it to the gesture detector only when no pinch is in
 * progress, and pulls the zoom back into range when a finger lifts. nextZoomScale steps through
 * zoom levels using zoomStep, which setImage recomputes as one third of the maximum zoom, and
 * zoomDirection, which flips between stepping up and resetting to 1.
 */
package com.mivorio.dev86290.app229509;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ImageViewTouch extends ImageViewTouchBase {
    protected ScaleListener scaleListener;
    protected GestureListener gestureListener;
    protected GestureDetector gestureDetector;
    protected int touchSlop;
    protected float zoomStep;
    protected float currentScale;
    protected int zoomDirection;
    protected boolean dragging;

    ScaleDetector scaleDetector;

    public ImageViewTouch(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Example with maxZoom 3 and zoomStep 1: scale 1 gives 2, since 1+2 is at most 3. Scale 2
     * gives 3 and flips the direction to -1, since 2+2 exceeds 3. The next call returns 1 and sets
     * the direction back to 1.
     */
    protected final float nextZoomScale(final float scale, final float maxZoom) {
        float scaleNext;
        if (zoomDirection == 1) {
            if ((scale + (zoomStep * 2)) <= maxZoom) {
                scaleNext = scale + zoomStep;
            } else {
                scaleNext = maxZoom;
                zoomDirection = -1;
            }
        } else {
            scaleNext = 1.0f;
            zoomDirection = 1;
        }
        return scaleNext;
    }

    @Override
    protected final void initialize() {
        super.initialize();
        touchSlop = ViewConfiguration.getTouchSlop();

        gestureListener = new GestureListener(this);
        scaleListener = new ScaleListener(this);

        Context c = getContext();
        ScaleDetector detector;
        // SDK below FROYO uses the legacy scale detector and the three-argument GestureDetector; the
        // ignoreMultitouch constructor needs FROYO.
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
            detector = new ScaleDetectorLegacy(c);
        } else {
            detector = new ScaleDetectorFroyo(c);
        }
        // The scale listener is set directly on the detector field, so both detector variants
        // report to the same listener.
        detector.listener = this.scaleListener;
        scaleDetector = detector;

        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
            gestureDetector = new GestureDetector(getContext(), gestureListener);
        } else {
            gestureDetector = new GestureDetector(getContext(), gestureListener, null, true);
        }

        // Starts unzoomed with the direction set to step upward, matching the first branch of
        // nextZoomScale.
        currentScale = 1f;
        zoomDirection = 1;
    }

    @Override
    protected final void onScaleChanged(final float scale) {
        super.onScaleChanged(scale);
        // currentScale follows the scale only outside an active pinch.
        if (!scaleDetector.isInProgress()) {
            currentScale = scale;
        }
    }

    @Override
    public final void setImage(final BitmapHolder bh, final boolean reset) {
        super.setImage(bh, reset);
        // The step depends on the maximum zoom of the new image, so it is recomputed on every
        // setImage.
        zoomStep = getMaxZoom() / 3f;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {
                // A pinch can leave the scale outside 1 to max zoom. On release it is brought
                // back, using a shorter zoomTo argument for the low side than for the high side.
                if (getScale() < 1f) {
                    zoomTo(1f, 50);
                }
                if (getScale() > getMaxZoom()) {
                    zoomTo(getMaxZoom(), 500);
                }
                break;
            }
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                // dragging is cleared on every finger down, including extra pointers.
                dragging = false;
                break;
            }
        }

        // Always consuming the event keeps later events of the same gesture coming to this view.
        return true;
    }
}
