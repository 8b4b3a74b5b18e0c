package com.mivorio.dev86290.app229509;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Loads drawables from the activity icon array.  Pending requests are kept in a list
 * that a background runnable works through; targets are called on the handler's thread.
 */
public final class DrawableLoader {

	// the cache to store drawables
	final DrawableCache cache;

	// a list of pending requests
	final ArrayList pendingRequests;

	// the UI message handler to call listeners on
	final Handler handler;

	// the background thread controller
	final LoaderWorker loaderRunnable;

	/**
	 * Main Context weak ref.
	 */
	WeakReference contextRef;

	/**
	 * Weakref to the Activity Icons TypedArray, obtained again when it is gone.
	 */
	WeakReference typedArrayRef;

	/**
	 * Used with {@link #typedArrayRef} to determine the array to reload.
	 */
	private int iconArrayResId;

	// the background thread.
	Thread loaderThread;

	// ctor
	DrawableLoader(final DrawableCache cache, final Context context) {
		contextRef = null;
		typedArrayRef = null;
		iconArrayResId = 0;
		handler = new Handler();
		// The worker exists before the thread; the thread is created below but not started here.
		loaderRunnable = new LoaderWorker(this, (byte) 0);
		this.cache = cache;
		pendingRequests = new ArrayList();
		iconArrayResId = R.array.activity_icons;
		contextRef = new WeakReference(context);
		final Resources r = context.getResources();
		if (r != null) {
			// Obtained once up front; if the weak reference is cleared, the worker obtains it
			// again from iconArrayResId.
			typedArrayRef = new WeakReference(r
					.obtainTypedArray(R.array.activity_icons));
		}
		loaderThread = new Thread(loaderRunnable);
	}

	/**
	 * Does nothing when no array was obtained or it has already been collected.
	 */
	public final void recycleTypedArray() {
		if (typedArrayRef != null) {
			final TypedArray a = (TypedArray) typedArrayRef.get();
			if (a != null) {
				a.recycle();
			}
		}
	}

	/**
	 * Recycles the current array and obtains it again from the given resources.
	 */
	public final void reloadTypedArray(final Resources r) {
		// The old array is recycled before a new one is obtained; with null resources only the
		// recycle happens.
		recycleTypedArray();
		if (r != null) {
			typedArrayRef = new WeakReference(r
					.obtainTypedArray(iconArrayResId));
		}
	}
}
