/*
 * Implements DrawableCache on top of Picasso's LruCache, storing bitmaps under the resource index
 * written as a decimal string. Drawables that are not BitmapDrawables are first drawn into a new
 * ARGB_8888 bitmap. Reads wrap the cached bitmap in a new BitmapDrawable built with the resources
 * of the weakly held context.
 */
package com.mivorio.dev86290.app229509;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruDrawableCache implements DrawableCache {
	/**
	 * Context weak ref.
	 */
	private WeakReference contextRef;
	
	/**
	 * Cache
	 */
	private final LruCache lruCache;
	
	/**
	 * Construct the cache.
	 */
	public LruDrawableCache(final Context context) {
		contextRef = null;
		lruCache = new LruCache(context);
		contextRef = new WeakReference(context);
	}
	

	@Override
	public final Drawable getDrawable(final int resourceId) {
		Drawable d = null;
		// The key must match the one built in putDrawable. For example, index 12 is stored and
		// read under "12".
		final Bitmap bmp = lruCache.get(Integer.toString(resourceId));
		Resources r = null;
		if (contextRef != null) {
			final Context context = (Context)contextRef.get();
			if (context != null) {
				r = context.getResources();
			}
		}
		if (bmp != null && r != null) {
			// Returns null when the context has been collected, even if the bitmap is cached. In
			// that case containsDrawable can be true while this method returns null.
			d = new BitmapDrawable(r, bmp);
		}
		return d;		
	}

	@Override
	public final void putDrawable(final int resourceId, final Drawable d) {
		Bitmap bitmap = null;
		if (d instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) d).getBitmap();
		} else {
			// Some other drawable. We'll dynamically generate a Bitmap object for it
			int width = d.getIntrinsicWidth();
			// Drawables without an intrinsic size report -1 or 0. Clamping to 1 keeps createBitmap
			// from receiving a size of zero or less.
			if (width <= 0) {
				width = 1;
			}

			int height = d.getIntrinsicHeight();
			if (height <= 0) {
				height = 1;
			}

			bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// Bounds match the bitmap, so the drawable fills it exactly.
			d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			d.draw(canvas);
		}
		
		if (bitmap != null) {
			lruCache.set(Integer.toString(resourceId), bitmap);
		}
	}

	@Override
	public final boolean containsDrawable(final int resourceId) {
		boolean result = false;
		Object bitmap = lruCache.get(Integer.toString(resourceId));
		if (bitmap != null) {
			result = true;
		}
		return result;
	}
}
