/*
 * Cancelling the loading dialog stops a running info load, forgets the pending item and removes
 * dialog 3. With no task running it does nothing, not even removing the dialog.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class RadioCancelTaskListener implements DialogInterface.OnCancelListener {
    RadioCancelTaskListener(final Radio48611 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        if (activity.infoLoadTask != null) {
            activity.infoLoadTask.cancel(true);
            activity.infoLoadTask = null;
            activity.pendingItem = null;
            activity.removeDialog(3);
        }
    }

    final Radio48611 activity;
}
