/*
 * An ImageView that pinch-zooms its bitmap through an image matrix. The setImage methods record
 * the bitmap size; onMeasure then fits and centres the bitmap in the view, resets the zoom to 1
 * and records the fitted size, the centring margins and the pan limits right and bottom.
 * ScaleListener multiplies currentScale by each gesture factor, clamps it to minScale..maxScale
 * and rescales the matrix. After zooming out it translates the image back so that it still covers
 * the view. canScrollHorizontally reads the matrix translation so that a scrolling parent knows
 * whether the image can still pan.
 */
package com.mivorio.dev86290.app229509;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
	
	Matrix matrix = new Matrix();
	float[] matrixValues;
	/**
	 * The scale listener sets this to 2 when a pinch begins.
	 */
	int mode = 0;  /*touch mode*/
	PointF lastTouch = new PointF();
	PointF startTouch = new PointF();
	float minScale = 1f;
	float maxScale = 3f;
	float currentScale = 1;	/*current scale*/
	Context context;
	ScaleGestureDetector scaleDetector;
	float viewWidth;
	float viewHeight;
	float bmWidth;
	float bmHeight;
	/**
	 * Half of the empty space left on each axis after fitting, which is used to centre the bitmap.
	 */
	float redundantXSpace;
	float redundantYSpace;
	float origWidth;
	float origHeight;
	/**
	 * Pan limits: the image's X translation is kept within -right..0, and its Y translation within
	 * -bottom..0.
	 */
	float right;
	float bottom;

	public TouchImageView(Context context, AttributeSet attributeset) {
		super(context, attributeset);
		super.setClickable(true);
		this.context = context;
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this, (byte) 0));
		// This translation is replaced by setScale in onMeasure.
		matrix.setTranslate(1f, 1f);
		matrixValues = new float[9];
		setImageMatrix(matrix);
		setScaleType(ImageView.ScaleType.MATRIX);
		setOnTouchListener(new TouchListener(this));	
	}
	
	@Override
	public boolean canScrollHorizontally(int direction) {
		// Index 2 of the matrix values is the X translation.
		matrix.getValues(matrixValues);
		float absTranslateX = Math.abs(matrixValues[2]);
		float scaledWidth = Math.round(origWidth * currentScale);
		// Example: origWidth 400, currentScale 2, viewWidth 400, X translation -100, direction 1.
		// scaledWidth is 800, 101 > 0 and 100 + 400 + 1 = 501 < 800, so the result is true.
		if(scaledWidth < viewWidth || absTranslateX + direction <= 0 || absTranslateX + viewWidth + direction >= scaledWidth)
			return false;
		return true;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		
		// fit the bitmap inside the view
		float scale = Math.min((viewWidth/bmWidth), (viewHeight/bmHeight));
		matrix.setScale(scale, scale);
		setImageMatrix(matrix);
		// Each measure pass refits the bitmap and drops any zoom.
		currentScale = 1;
		
		// center the image
		redundantYSpace = viewHeight - bmHeight * scale;
		redundantXSpace = viewWidth - scale * bmWidth;
		redundantYSpace = redundantYSpace/2;
		redundantXSpace = redundantXSpace/2;
		
		matrix.postTranslate(redundantXSpace, redundantYSpace);
		origWidth = viewWidth - redundantXSpace*2;
		origHeight = viewHeight - redundantYSpace * 2;
		// At scale 1 with the example above, right = 400 - 400 - 0 = 0 and bottom = 800 - 800 -
		// 400 = -400.
		right = viewWidth * currentScale - viewWidth - redundantXSpace * 2 * currentScale;
		bottom = viewHeight * currentScale - viewHeight - redundantYSpace * 2 * currentScale;
		setImageMatrix(matrix);
	}
	
	@Override
	public void setImageBitmap(Bitmap bitmap){
		super.setImageBitmap(bitmap);
		// A null bitmap keeps the previous dimensions.
		if(bitmap != null){
			bmWidth = bitmap.getWidth();
			bmHeight = bitmap.getHeight();
		}
	}
	
	@Override
	public void setImageDrawable(Drawable drawable){
		super.setImageDrawable(drawable);
		if(drawable instanceof BitmapDrawable){
			BitmapDrawable bitmapdrawable = (BitmapDrawable)drawable;
			if(bitmapdrawable.getBitmap() != null){
				Bitmap bitmap = bitmapdrawable.getBitmap();
				bmWidth = bitmap.getWidth();
				bmHeight = bitmap.getHeight();
			}
		}
	}
	
	@Override
	public void setImageResource(int resourceId){
		setMaxZoom(0.1F);
		super.setImageResource(resourceId);
		// The image is routed back through setImageDrawable so the bitmap size is read from the
		// resource's drawable.
		setImageDrawable(getDrawable());
	}
	
	public void setMaxZoom(float zoom) {
		maxScale = zoom;
	}
	
	/**
	 * Pinch zoom: keeps currentScale within minScale..maxScale and the zoomed image over the view.
	 */
	static final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		final TouchImageView view;
		
		ScaleListener(TouchImageView view, byte unused) {
			this.view = view;
		}
		
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			view.mode = 2;	/*zoom*/
			return true;
		}
		
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			TouchImageView v = view;
			float factor = detector.getScaleFactor();
			float oldScale = v.currentScale;
			// Example: currentScale 2.8 and factor 1.2 give 3.36, which is clamped to 3, so the
			// factor becomes 3 / 2.8 ≈ 1.07 and the matrix reaches exactly maxScale.
			v.currentScale *= factor;
			if (v.currentScale > v.maxScale) {
				v.currentScale = v.maxScale;
				factor = v.maxScale / oldScale;
			} else if (v.currentScale < v.minScale) {
				v.currentScale = v.minScale;
				factor = v.minScale / oldScale;
			}
			// The pan limits are recomputed with the same formula as onMeasure, now for the new
			// scale.
			v.right = v.viewWidth * v.currentScale - v.viewWidth - v.redundantXSpace * 2 * v.currentScale;
			v.bottom = v.viewHeight * v.currentScale - v.viewHeight - v.redundantYSpace * 2 * v.currentScale;
			// The zoom centres on the view while either side of the image still fits inside it,
			// and on the finger focus once both sides overflow.
			if (v.origWidth * v.currentScale <= v.viewWidth || v.origHeight * v.currentScale <= v.viewHeight) {
				// still smaller than the view on one side: zoom about the centre
				v.matrix.postScale(factor, factor, v.viewWidth / 2, v.viewHeight / 2);
			} else {
				v.matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
			}
			// Only zooming out can open a gap at an edge, so the correction runs only when factor
			// is below 1.
			if (factor < 1) {
				keepInside(v);
			}
			v.setImageMatrix(v.matrix);
			v.invalidate();
			return true;
		}
		
		// moves the image back over the view where zooming out has left a gap
		private void keepInside(TouchImageView v) {
			v.matrix.getValues(v.matrixValues);
			float x = v.matrixValues[2];
			float y = v.matrixValues[5];
			// Clamping applies only on an axis where the image covers the view. Example: right 400
			// and x -450 move the image by 50, back to -400.
			if (Math.round(v.origWidth * v.currentScale) >= v.viewWidth) {
				if (x < -v.right)
					v.matrix.postTranslate(-(x + v.right), 0);
				else if (x > 0)
					v.matrix.postTranslate(-x, 0);
			}
			if (Math.round(v.origHeight * v.currentScale) >= v.viewHeight) {
				if (y < -v.bottom)
					v.matrix.postTranslate(0, -(y + v.bottom));
				else if (y > 0)
					v.matrix.postTranslate(0, -y);
			}
		}
	}
}
