package com.mivorio.dev86290.app229509;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState {
	
	public static final Parcelable.Creator CREATOR = new SavedStateCreator();
	
	int isOpen;

	/**
	 * Fields must be read in the order writeToParcel writes them: superclass state, then isOpen.
	 */
	private SlidingPanel$SavedState(Parcel source) {
		super(source);
		isOpen = source.readInt();
	}

	/**
	 * The byte is ignored; it only gives a package-visible route to the private constructor.
	 */
	SlidingPanel$SavedState(Parcel source, byte marker) {
		this(source);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(isOpen);
	}

}
