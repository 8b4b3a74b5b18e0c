package com.mivorio.dev86290.app229509;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageViewTarget implements DrawableTarget {

	// for verifying the request drawable is still desired for the view.
	private final int requestTag;
	
	// ensure gc can collect
	private final SoftReference imageRef; 
	
	public ImageViewTarget(ImageView imageView, final int requestTag) {
		imageRef = new SoftReference(imageView);
		this.requestTag = requestTag;
	}
	
	@Override
	public final void onDrawableLoaded(final Drawable drawable) {
		ImageView imageView = (ImageView) imageRef.get();
		if (imageView != null) {
			// a request is queued if the tag is set.  If it is no longer requesting
			// the tag will be null.
			Object tagObj = imageView.getTag();
			// The image is set only while the view still carries this request's tag; a reused view
			// with a newer tag keeps its image.
			if (tagObj != null && tagObj instanceof Integer) {
				Integer tag = ((Integer)tagObj);
				if (tag.intValue() == this.requestTag) {
					// Clearing the tag marks the request as served, so a second delivery with the
					// same tag is ignored.
					imageView.setTag(null);
					imageView.setImageDrawable(drawable);					
				}
			}
		}
	}
}
