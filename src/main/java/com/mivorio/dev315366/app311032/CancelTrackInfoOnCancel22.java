/*
 * Dialog cancel listener for Radio48638 that stops a running track info lookup by cancelling
 * trackInfoTask with interruption, then clears pendingTrackInfoItem and removes dialog 3.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class CancelTrackInfoOnCancel22 implements DialogInterface.OnCancelListener {
    final Radio48638 radio;

    CancelTrackInfoOnCancel22(final Radio48638 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        // With no task running, nothing happens, so a cancel that comes after the lookup completed
        // changes nothing.
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            this.radio.trackInfoTask = null;
            this.radio.pendingTrackInfoItem = null;
            this.radio.removeDialog(3);
        }
    }
}
