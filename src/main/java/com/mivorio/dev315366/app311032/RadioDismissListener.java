/*
 * A button press on the track-info dialog clears showingTrackInfo, matching what the cancel
 * listener does.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class RadioDismissListener implements DialogInterface.OnClickListener {
    RadioDismissListener(final Radio48611 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        activity.showingTrackInfo = false;
    }

    final Radio48611 activity;
}
