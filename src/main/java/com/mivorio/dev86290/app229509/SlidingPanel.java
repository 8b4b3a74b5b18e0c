/*
 * A LinearLayout panel that shows and hides itself by sliding over its own height, with a slide
 * duration read from the styled attribute animationDuration and defaulting to 300 ms.
 * setPanelVisible compares the request with isOpen and acts only on a change. Showing pins the
 * panel to the bottom of a RelativeLayout parent before it slides up. Hiding combines a slide-down
 * with the loaded fade animation when the panel is on screen, and otherwise sets it GONE at once.
 * SavedState carries the open flag through a Parcel as an int.
 */
package com.mivorio.dev86290.app229509;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class SlidingPanel extends LinearLayout {

	private static final int DEFAULT_ANIMATION_DURATION = 300;

	private int animationDuration = DEFAULT_ANIMATION_DURATION;
	private boolean isOpen = false;
	private Animation fadeAnimation = null;

	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The TypedArray is recycled right after the one read, because the framework pools these
		// arrays.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
		animationDuration = a.getInt(R.styleable.SlidingPanel_animationDuration, DEFAULT_ANIMATION_DURATION);
		a.recycle();
		
		fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
	}
	
	/**
	 * This listener is attached only to the slide-down animation used when hiding.
	 */
	Animation.AnimationListener animationListener = new HideAnimationListener(this);
	
	public final void setPanelVisible(boolean bVisible, boolean animate) {
		Animation animation = null;
		// A request for the state the panel is already in does nothing, so repeated calls never
		// restart an animation.
		if (bVisible != isOpen) {
			Rect availableScreen = new Rect();
			// If no part of the panel is on screen, this returns false, and hiding then skips the
			// animation and goes straight to GONE.
			boolean bDisplayIsVisible = this.getLocalVisibleRect(availableScreen);

			// With shareInterpolator set to true, the accelerate interpolator set below applies to
			// the slide and the fade alike.
			AnimationSet as = new AnimationSet(true);
			// The flag changes before any animation runs, so isOpen reports the target state
			// during the slide.
			isOpen = bVisible;
				
			if (isOpen) {
				// Replacing the layout params with RelativeLayout ones assumes the parent is a
				// RelativeLayout, so that ALIGN_PARENT_BOTTOM can pin the panel to the bottom
				// edge.
				RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(
		                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			    parameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		        this.setLayoutParams(parameters);
		    	this.setVisibility(View.VISIBLE);
		        if(animate) {
		        	// The slide starts one full panel height below its resting place, for example
		        	// 120 px down for a 120 px panel, and ends at 0.
		        	animation = new TranslateAnimation(0, 0, this.getHeight(), 0);
		        }
		    } else {
		        if(animate && bDisplayIsVisible) {
		        	animation = new TranslateAnimation(0, 0,0, this.getHeight());
		        	animation.setAnimationListener(this.animationListener);
		        	// The fade shares the set, so both effects run for animationDuration.
		        	as.addAnimation(this.fadeAnimation);
		        } else {
		        	this.setVisibility(View.GONE);
		        }       
		    }
			
			// When showing without animation, animation stays null and the panel simply appears.
			if (animate && animation != null) {
				as.addAnimation(animation);
				as.setDuration(animationDuration);
				as.setInterpolator(new AccelerateInterpolator(1.0f));
				this.startAnimation(as);
			}
		}

	}

	static class SavedState extends View.BaseSavedState {
	
		public static final Parcelable.Creator CREATOR = new SavedStateCreator();
	
		/**
		 * Holds the open flag as an int; readInt in the constructor must mirror writeInt below in
		 * the same order.
		 */
		int isOpen;

		private SavedState(Parcel source) {
			super(source);
			isOpen = source.readInt();
		}

		/**
		 * The marker byte only gives this constructor a distinct signature; it delegates to the
		 * private Parcel constructor.
		 */
		SavedState(Parcel source, byte marker) {
			this(source);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(isOpen);
		}

	}
}
