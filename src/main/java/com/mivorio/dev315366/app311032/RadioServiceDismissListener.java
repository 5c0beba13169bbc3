package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

/**
 * Any button on the Radio48612 track-info dialog clears showingTrackInfo, the same effect as
 * cancelling it.
 */
final class RadioServiceDismissListener implements DialogInterface.OnClickListener {
    RadioServiceDismissListener(final Radio48612 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        activity.showingTrackInfo = false;
    }

    final Radio48612 activity;
}
