/*
 * Shows one BitmapHolder's bitmap through two matrices. A base matrix fits and centers the bitmap,
 * and a supplementary matrix holds zoom and pan; their product is the matrix the ImageView draws
 * with. setImage rebuilds the fit and either keeps or clears the zoom, and an image set before the
 * view has a size waits until onLayout. Zoom and pan calls change only the supplementary matrix,
 * after which center() corrects the translation and redraws. Subclasses hear of zoom changes
 * through onScaleChanged.
 */
package com.mivorio.dev86290.app229509;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a bitmap fitted to the view and keeps the user's zoom and pan on top of the fit.
 */
public class ImageViewTouchBase extends ImageView {
    // fits the bitmap into the view
    protected final Matrix baseMatrix = new Matrix();
    // zoom and pan on top of the fit; its scale is getScale()
    protected final Matrix suppMatrix = new Matrix();
    /**
     * getImageViewMatrix hands back this same object on every call, so a caller must not keep it
     * across calls.
     */
    private final Matrix displayMatrix = new Matrix();
    /**
     * Scratch buffer that getScale reads the supplementary matrix into.
     */
    private final float[] matrixValues = new float[9];

    /**
     * Created together with the view, so the zoom animation steps it runs are posted to the view's
     * creating thread.
     */
    protected final Handler handler = new Handler();
    protected BitmapHolder bitmapHolder;
    /**
     * Stays 1 while no bitmap is fitted; setImage raises it.
     */
    protected float maxZoom = 1f;

    // an image set before the first layout waits here until the view has its size
    private BitmapHolder pendingHolder;
    /**
     * The reset flag that goes with pendingHolder when it is applied later.
     */
    private boolean pendingReset;

    public ImageViewTouchBase(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    protected void initialize() {
        // With the MATRIX scale type the ImageView draws through setImageMatrix instead of its own
        // scaling.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    // called whenever the zoom changes
    protected void onScaleChanged(final float scale) {
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A waiting holder is applied with its own reset flag. Otherwise a size change refits the
        // current image and keeps the zoom.
        if (pendingHolder != null) {
            final BitmapHolder bh = pendingHolder;
            pendingHolder = null;
            setImage(bh, pendingReset);
        } else if (changed && bitmapHolder != null) {
            setImage(bitmapHolder, false);
        }
    }

    public void setImage(final BitmapHolder bh, final boolean reset) {
        // There is no size to fit against yet. A second call made before layout replaces the first
        // pending one.
        if (getWidth() <= 0 || getHeight() <= 0) {
            pendingHolder = bh;
            pendingReset = reset;
            return;
        }
        bitmapHolder = bh;
        final Bitmap bitmap = bh != null ? bh.getBitmap() : null;
        baseMatrix.reset();
        maxZoom = 1f;
        if (bitmap != null) {
            // fit inside the view and center; the maximum zoom shows one bitmap pixel over four
            // screen pixels, and is never below the fit
            final float fw = bitmap.getWidth() / (float) getWidth();
            final float fh = bitmap.getHeight() / (float) getHeight();
            // Example: a 2000x1000 bitmap in a 1000x1000 view gives fw 2, fh 1 and fit 2. It is
            // drawn at 1000x500 and shifted down 250 to center. maxZoom is 8, and at supplementary
            // scale 8 the total scale is 4.
            final float fit = Math.max(fw, fh);
            baseMatrix.postScale(1f / fit, 1f / fit);
            baseMatrix.postTranslate((getWidth() - bitmap.getWidth() / fit) / 2f,
                    (getHeight() - bitmap.getHeight() / fit) / 2f);
            maxZoom = Math.max(1f, fit * 4f);
            setImageBitmap(bitmap);
        } else {
            setImageDrawable(null);
        }
        // Without reset, the earlier zoom and pan stay on top of the new fit.
        if (reset) {
            suppMatrix.reset();
        }
        setImageMatrix(getImageViewMatrix());
        onScaleChanged(getScale());
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    /**
     * Reads only the supplementary matrix, so 1 means fitted whatever the bitmap's pixel size. The
     * X scale stands for both axes because zoomTo always scales both by the same factor.
     */
    public float getScale() {
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    protected Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    // zooms around the view's center, animated
    public void zoomTo(final float scale, final float durationMs) {
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f, durationMs);
    }

    // zooms around the given point, animated with a cubic ease-out
    protected void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
        // The start scale is read now, when posting; the animation itself runs later on the
        // handler.
        handler.post(new ZoomAnimation(this, getScale(), scale, centerX, centerY, durationMs));
    }

    // zooms around the given point at once, keeping the point under it in place
    protected void zoomTo(final float scale, final float centerX, final float centerY) {
        // Scales by the ratio to the current zoom. Going from 2 to 3 posts a factor of 1.5 about
        // the center point.
        final float deltaScale = scale / getScale();
        suppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        center();
        onScaleChanged(getScale());
    }

    protected void panBy(final float dx, final float dy) {
        suppMatrix.postTranslate(dx, dy);
        // center can undo part of the translation, so a drag past an edge stops at that edge.
        center();
    }

    // centers an image smaller than the view and keeps a larger one from leaving gaps at the edges
    protected void center() {
        final Bitmap bitmap = bitmapHolder != null ? bitmapHolder.getBitmap() : null;
        if (bitmap != null) {
            final RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // Mapping the bitmap's bounds through fit and zoom gives where the bitmap lies on
            // screen.
            getImageViewMatrix().mapRect(rect);
            suppMatrix.postTranslate(centerDelta(rect.left, rect.right, getWidth()),
                    centerDelta(rect.top, rect.bottom, getHeight()));
        }
        setImageMatrix(getImageViewMatrix());
    }

    private static float centerDelta(final float start, final float end, final int size) {
        // An image narrower than the view is centered: width 500 in 1000 starting at 100 returns
        // 150, moving its start to 250. A wider image only has its gaps closed: start 50 returns
        // -50, and start -700, end 800 in 1000 returns 200.
        if (end - start < size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0f;
    }
}
