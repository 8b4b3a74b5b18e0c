/*
 * Exercises ImageViewTouch's fitting, double-tap zoom, pinch, drag and snap-back. The tests build
 * real multi-pointer MotionEvents and dispatch them through the view, then read getScale or map
 * bitmap rectangles through the image matrix. Each test lays the view out at 400x400 after setting
 * a bitmap, and advances the main looper so gesture timeouts and snap animations run.
 */
package com.mivorio.dev86290.app229509;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageViewTouchTest {
    /**
     * JUnit makes a new instance per test, so each test gets a fresh view.
     */
    private final ImageViewTouch view = new ImageViewTouch(RuntimeEnvironment.getApplication(), null);

    private Bitmap show(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Layout comes after setImage, and the fitted matrix asserted below is built for the
        // 400x400 size.
        view.setImage(new BitmapHolder(bitmap), true);
        view.layout(0, 0, 400, 400);
        return bitmap;
    }

    /**
     * Maps a rectangle given in bitmap pixels to screen pixels through the current image matrix.
     */
    private RectF shown(float left, float top, float right, float bottom) {
        RectF rect = new RectF(left, top, right, bottom);
        view.getImageMatrix().mapRect(rect);
        return rect;
    }

    private static void assertRect(float left, float top, float right, float bottom, RectF rect) {
        assertEquals(left, rect.left, 0.01f);
        assertEquals(top, rect.top, 0.01f);
        assertEquals(right, rect.right, 0.01f);
        assertEquals(bottom, rect.bottom, 0.01f);
    }

    private void idle(long ms) {
        // Runs main-looper messages due within ms, such as double-tap timeouts and the frames of
        // snap animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // one event; xy holds each pointer's x and y
    private void touch(long time, int action, float... xy) {
        // Each pointer takes two values, so the pointer count is half the array length; pointer
        // ids run from 0.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1f;
            coords[i].size = 1f;
        }
        // The same time is used as both the down time and the event time.
        MotionEvent event = MotionEvent.obtain(time, time, action, count, props, coords, 0, 0, 1f, 1f, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void doubleTap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, x, y);
        touch(t + 50, MotionEvent.ACTION_UP, x, y);
        // The second down comes 150 ms after the first, within the double-tap window, and the idle
        // lets the detector's pending messages finish.
        touch(t + 150, MotionEvent.ACTION_DOWN, x, y);
        touch(t + 200, MotionEvent.ACTION_UP, x, y);
        idle(300);
    }

    // two fingers on a horizontal line through (cx, cy), spread from one span to the others, then lifted
    private void pinch(float cx, float cy, float... spans) {
        long t = SystemClock.uptimeMillis();
        // Half the first span, so the two fingers sit symmetrically about cx.
        float h = spans[0] / 2;
        touch(t, MotionEvent.ACTION_DOWN, cx - h, cy);
        // The second finger goes down as pointer index 1 while the first stays put.
        touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - h, cy, cx + h, cy);
        for (float span : spans) {
            h = span / 2;
            touch(t += 20, MotionEvent.ACTION_MOVE, cx - h, cy, cx + h, cy);
        }
        // Pointer 1 lifts first, then pointer 0 with its own ACTION_UP, ending the gesture.
        touch(t += 20, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - h, cy, cx + h, cy);
        touch(t + 20, MotionEvent.ACTION_UP, cx - h, cy);
    }

    @Test
    public void showsTheBitmapFittedAndCentered() {
        Bitmap bitmap = show(200, 100);
        assertSame(bitmap, ((BitmapDrawable) view.getDrawable()).getBitmap());
        // 200x100 fitted into 400x400 is drawn at twice size and centered vertically, from 100 to
        // 300, and getScale reports 1 there because scale is measured relative to the fit.
        assertRect(0, 100, 400, 300, shown(0, 0, 200, 100));
        assertEquals(1f, view.getScale(), 1e-4f);
    }

    @Test
    public void doubleTapsStepUpToTheMaximumThenBackToOne() {
        show(300, 300);
        // one bitmap pixel over four screen pixels: 4 * 300 / 400
        assertEquals(3f, view.getMaxZoom(), 1e-4f);
        // Each double tap steps up by one until the maximum of 3; the next goes back to 1 and the
        // cycle starts again.
        float[] expected = {2f, 3f, 1f, 2f};
        for (float scale : expected) {
            doubleTap(200, 200);
            assertEquals(scale, view.getScale(), 1e-3f);
        }
    }

    @Test
    public void pinchScalesAroundTheFingersAndDragPans() {
        show(400, 400);
        // The spans are 200, 240 and 480.
        pinch(100, 200, 200, 240, 480);
        // 480 / 240 after the detector's start; the bitmap point under the fingers stays there
        assertEquals(2f, view.getScale(), 1e-3f);
        // A single point mapped through the matrix stays at (100, 200), so the pinch focus is
        // fixed.
        assertRect(100, 200, 100, 200, shown(100, 200, 100, 200));

        // then one finger drags the zoomed image 50 px left
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, 200, 200);
        touch(t + 20, MotionEvent.ACTION_MOVE, 150, 200);
        touch(t + 40, MotionEvent.ACTION_UP, 150, 200);
        // Dragging 50 px left moves that same bitmap point to (50, 200).
        assertRect(50, 200, 50, 200, shown(100, 200, 100, 200));
    }

    @Test
    public void releasingPastTheLimitsSnapsBack() {
        show(300, 300);
        pinch(200, 200, 400, 360, 180);
        // Going from 360 to 180 halves the scale to 0.5 while the fingers are down, below the
        // minimum of 1.
        assertEquals(0.5f, view.getScale(), 1e-3f);
        idle(100);
        assertEquals(1f, view.getScale(), 1e-3f);
        // After release the scale animates back to 1 and the 300x300 bitmap again fills the view.
        assertRect(0, 0, 400, 400, shown(0, 0, 300, 300));

        pinch(200, 200, 200, 240, 960);
        // Going from 240 to 960 gives scale 4, above the maximum; after release it eases back to 3
        // within 600 ms.
        assertEquals(4f, view.getScale(), 1e-3f);
        idle(600);
        assertEquals(3f, view.getScale(), 1e-3f);
    }
}
