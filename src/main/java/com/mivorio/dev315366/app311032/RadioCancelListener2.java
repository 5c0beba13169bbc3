/*
 * Cancelling the track-info dialog clears the activity's showingTrackInfo flag, so the screen no
 * longer counts the dialog as shown.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class RadioCancelListener2 implements DialogInterface.OnCancelListener {
    RadioCancelListener2(final Radio48611 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }

    final Radio48611 activity;
}
