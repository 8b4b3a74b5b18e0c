package com.mivorio.dev86290.app229509;

import android.graphics.drawable.Drawable;

/**
 * Caches loaded images for fast recall.  Use a class that implements this to cache items the Loader loads.
 */
public interface DrawableCache {
	/**
	 * Get the cached drawable for the resource index.
	 * @param resourceId the resource index.
	 * @return the drawable to paint or null.
	 */
	public Drawable getDrawable(final int resourceId);
	/**
	 * Put the Drawable into the cache.
	 * @param resourceId the resource index.
	 * @param d the drawable to cache.
	 */
	public void putDrawable(final int resourceId, final Drawable d);
	/**
	 * @return true if the cache contains the drawable.
	 */
	public boolean containsDrawable(final int resourceId);
}
