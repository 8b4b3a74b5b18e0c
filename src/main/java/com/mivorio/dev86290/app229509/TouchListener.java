/*
 * Handles every touch on a TouchImageView. Each event goes to the view's scale detector first; a
 * one-finger move then translates the view's shared matrix within bounds, and the matrix is
 * applied and redrawn on every event. Drag state lives in the view's mode, lastTouch and
 * startTouch, so each gesture has to begin with ACTION_DOWN.
 */
package com.mivorio.dev86290.app229509;

import android.view.MotionEvent;
import android.view.View;

/**
 * Feeds the pinch detector and pans a zoomed TouchImageView with one finger, never past the
 * image's edges; a tap that did not move is a click.
 */
final class TouchListener implements View.OnTouchListener {
	static final int CLICK_SLOP = 3;	/*px a tap may move*/
	final TouchImageView view;
	
	TouchListener(TouchImageView view) {
		this.view = view;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		TouchImageView t = view;
		t.scaleDetector.onTouchEvent(event);
		// Indices 2 and 5 of a Matrix's values are its x and y translation, read afresh on each
		// event.
		t.matrix.getValues(t.matrixValues);
		float x = t.matrixValues[2];
		float y = t.matrixValues[5];
		float currX = event.getX();
		float currY = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				t.lastTouch.set(currX, currY);
				t.startTouch.set(currX, currY);
				t.mode = 1;	/*drag*/
				break;
			case MotionEvent.ACTION_MOVE:
				if (t.mode == 1) {
					// Measured from the previous move rather than the gesture start, so each step
					// pans only by the latest movement.
					float deltaX = currX - t.lastTouch.x;
					float deltaY = currY - t.lastTouch.y;
					float scaledWidth = Math.round(t.origWidth * t.currentScale);
					float scaledHeight = Math.round(t.origHeight * t.currentScale);
					// a side narrower than the view does not move; a wider one stays over the view
					if (scaledWidth < t.viewWidth)
						deltaX = 0;
					else if (x + deltaX > 0)
						deltaX = -x;
					else if (x + deltaX < -t.right)
						deltaX = -(x + t.right);
					if (scaledHeight < t.viewHeight)
						deltaY = 0;
					else if (y + deltaY > 0)
						deltaY = -y;
					else if (y + deltaY < -t.bottom)
						deltaY = -(y + t.bottom);
					// Both clamps keep the translation between minus right (or bottom) and 0: at x
					// = -10 a delta of 25 becomes 10, which stops the left edge at 0.
					t.matrix.postTranslate(deltaX, deltaY);
					t.lastTouch.set(currX, currY);
				}
				break;
			case MotionEvent.ACTION_UP:
				t.mode = 0;
				if (Math.abs(currX - t.startTouch.x) < CLICK_SLOP && Math.abs(currY - t.startTouch.y) < CLICK_SLOP)
					t.performClick();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// A lifted second finger ends the drag, and only a new ACTION_DOWN starts panning
				// again.
				t.mode = 0;
				break;
		}
		t.setImageMatrix(t.matrix);
		t.invalidate();
		// Consuming every event keeps the following MOVE and UP events coming to this listener.
		return true;
	}
}
