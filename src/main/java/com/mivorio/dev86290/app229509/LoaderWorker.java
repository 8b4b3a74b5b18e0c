/*
 * Drains the loader's pending request list, taking requests from the front. If a request's
 * drawable is already cached, a DrawableCallbackRunnable is posted to the loader's handler.
 * Otherwise the drawable is read from the icon TypedArray, stored in the cache, and posted in a
 * DrawableDelivery. The TypedArray is held weakly and is obtained again from the context's
 * resources if it has been collected.
 */
package com.mivorio.dev86290.app229509;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * The background thread runnable
 */
final class LoaderWorker implements Runnable {
	/**
	 * The owner.
	 */
	final DrawableLoader loader;
	
	/**
	 * ctor
	 * @param loader loader
	 */
	private LoaderWorker(final DrawableLoader loader) {
		this.loader = loader;		
	}

	LoaderWorker(final DrawableLoader loader, final byte unused) {
		this(loader);
	}
	
	public final void run() {
		// Locks this worker, so two threads running it cannot drain the list at the same time.
		synchronized (this) {
			LoadRequest request;
			Resources res;
			Drawable drawable;
			while (loader.pendingRequests.size() > 0) {
				// remove(0) takes the oldest request first. The loop keeps going until the list is
				// empty, so requests added while it runs are also handled.
				request = (LoadRequest) loader.pendingRequests.remove(0);
				if (request != null) {
					if (loader.cache.containsDrawable(request.resourceId) && 
							(loader.cache.getDrawable(request.resourceId) != null)) {
						// already cached: deliver on the handler thread
						loader.handler.post(new DrawableCallbackRunnable(
								this, request));
					} else {
						// get the context and the icon array
						Context context = null;
						if (loader.contextRef != null) {
							context = (Context) loader.contextRef.get();
						}
						
						TypedArray typedArray = null;
						if (loader.typedArrayRef != null) {
							typedArray = (TypedArray) loader.typedArrayRef.get();
						}

						// A collected array is obtained again only while the context is still
						// alive.
						if (typedArray == null &&
								context != null) {
							
							loader.reloadTypedArray(context.getResources());
							if (loader.typedArrayRef != null) {
								typedArray = (TypedArray) loader.typedArrayRef.get();
							}
																														
						}
						// Requests with a negative index, or with no live context or array, are
						// dropped without any callback.
						if (context != null && typedArray != null && request != null && 
								request.resourceId >= 0 && request.resourceId < 16777215) {
							// skip indexes outside the array
							if (request.resourceId < typedArray.length()) {
								try {
									drawable = typedArray.getDrawable(request.resourceId);
									// Only non-null drawables are cached and delivered. A missing
									// resource is caught below, and that request is dropped
									// without notice.
									if (drawable != null) {
										loader.cache.putDrawable(request.resourceId, drawable);
										loader.handler.post(new DrawableDelivery(this, request, drawable));
									}
								} catch (Resources.NotFoundException e) {
								}							
							}
						}
					}
				}
			}
			
		}
	}
}
