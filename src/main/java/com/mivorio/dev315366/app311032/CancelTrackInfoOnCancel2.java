/*
 * Dialog cancel listener for Radio48637 that stops a running track info lookup by cancelling
 * infoTask with interruption, then drops the pending item and removes dialog 3.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class CancelTrackInfoOnCancel2 implements DialogInterface.OnCancelListener {
    final Radio48637 radio;

    CancelTrackInfoOnCancel2(final Radio48637 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        // With no task running, nothing is done, so a cancel after the lookup finished leaves the
        // activity's state alone.
        if (this.radio.infoTask != null) {
            this.radio.infoTask.cancel(true);
            this.radio.infoTask = null;
            this.radio.trackInfoItem = null;
            this.radio.removeDialog(3);
        }
    }
}
