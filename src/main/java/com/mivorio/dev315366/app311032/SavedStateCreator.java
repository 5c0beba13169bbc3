/*
 * Parcelable creator that rebuilds SlidingPanel.SavedState from a parcel through its two-argument
 * constructor and allocates SavedState arrays of the requested size.
 */
package com.mivorio.dev315366.app311032;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for the SavedState Parcelable.
 */
final class SavedStateCreator implements Parcelable.Creator {
    @Override
	public final Object createFromParcel(Parcel in) {
        return new SlidingPanel.SavedState(in, (byte) 0);
    }

    @Override
	public final Object[] newArray(int size) {
        return new SlidingPanel.SavedState[size];
    }
}
