package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

/**
 * Cancelling the loading dialog stops the running info load, drops the pending item and removes
 * dialog 3. If no task exists, the call changes nothing, the dialog included.
 */
final class RadioServiceCancelTaskListener implements DialogInterface.OnCancelListener {
    RadioServiceCancelTaskListener(final Radio48612 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        if (activity.infoLoadTask != null) {
            activity.infoLoadTask.cancel(true);
            activity.infoLoadTask = null;
            activity.pendingTrackInfoItem = null;
            activity.removeDialog(3);
        }
    }

    final Radio48612 activity;
}
