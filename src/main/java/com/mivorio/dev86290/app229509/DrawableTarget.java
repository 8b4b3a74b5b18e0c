package com.mivorio.dev86290.app229509;

import android.graphics.drawable.Drawable;

/**
 * Receives a loaded drawable.
 */
public interface DrawableTarget {
	/**
	 * The callback method. Called on the loader's handler thread.
	 * @param d the drawable
	 */
	public void onDrawableLoaded(Drawable d);
}
