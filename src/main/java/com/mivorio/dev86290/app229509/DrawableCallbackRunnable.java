/*
 * Delivers an already cached drawable to the request's target. It reads the cache when it runs,
 * and skips delivery if the target or the cached drawable is null.
 */
package com.mivorio.dev86290.app229509;

import android.graphics.drawable.Drawable;

final class DrawableCallbackRunnable implements Runnable {
	final LoaderWorker worker;
	final LoadRequest request;

	DrawableCallbackRunnable(LoaderWorker worker, LoadRequest request) {
		this.worker = worker;
		this.request = request;
	}

	@Override
	public void run() {
		if (request.target != null) {
			Drawable d = worker.loader.cache
					.getDrawable(request.resourceId);
			if (d != null) {
				request.target.onDrawableLoaded(d);
			}
		}
	}
}
