package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

/**
 * Cancelling the track-info dialog on the Radio48612 screen clears showingTrackInfo, so the screen
 * stops treating it as shown.
 */
final class RadioServiceCancelListener implements DialogInterface.OnCancelListener {
    RadioServiceCancelListener(final Radio48612 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }

    final Radio48612 activity;
}
