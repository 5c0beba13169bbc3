/*
 * When the dialog is cancelled and a track-info task exists, it cancels that task with
 * interruption, clears the track-info status and data, and removes dialog 3; with no task it does
 * nothing.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {

    final Radio48610 radio;

    CancelTaskListener(Radio48610 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            Radio48610.clearTrackInfoStatus(this.radio);
            Radio48610.resetTrackInfo(this.radio);
            this.radio.removeDialog(3);
        }
    }
}
