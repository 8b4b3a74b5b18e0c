/*
 * A Runnable that starts an animation on a weakly held view. It does nothing if the view was
 * collected, the animation is null, or the view is GONE.
 */
package com.mivorio.dev86290.app229509;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Guarded animation start
 */
final class AnimationStarter implements Runnable {
	private final WeakReference viewRef;

	private final Animation animation;

	public AnimationStarter(final View view, final Animation anim) {
		viewRef = new WeakReference(view);
		animation = anim;
	}

	public final void run() {
		final View v = (View) viewRef.get();
		final Animation a = animation;
		if (v != null && a != null) {
			if (v.getVisibility() != View.GONE) {
				v.startAnimation(a);
			}
		}
	}
}
