package com.mivorio.dev315366.app311032;

import android.content.Context;
import android.os.Parcel;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A panel that slides out of view; its saved state is made by SavedStateCreator.
 */
final class SlidingPanel extends FrameLayout {

    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    static class SavedState extends View.BaseSavedState {
        /**
         * Must be public static for Parcelable restore to find it.
         */
        public static final SavedStateCreator CREATOR = new SavedStateCreator();

        /**
         * The byte argument only tells this constructor apart; nothing is read beyond the base
         * state.
         */
        SavedState(Parcel in, byte unused) {
            super(in);
        }
    }
}
