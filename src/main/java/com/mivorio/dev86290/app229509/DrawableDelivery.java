/*
 * Hands a freshly loaded drawable to the request's target when run. If the target is null, the
 * drawable is dropped.
 */
package com.mivorio.dev86290.app229509;

import android.graphics.drawable.Drawable;

final class DrawableDelivery implements Runnable {
	final LoaderWorker worker;
	final LoadRequest request;
	final Drawable drawable;

	DrawableDelivery(LoaderWorker worker, LoadRequest request,
			Drawable drawable) {
		this.worker = worker;
		this.request = request;
		this.drawable = drawable;
	}

	@Override
	public void run() {
		if (request.target != null) {
			request.target.onDrawableLoaded(drawable);
		}
	}
}
