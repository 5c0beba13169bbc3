/*
 * When a dialog is cancelled, interrupts and cancels Radio48651's track-info task, clears that
 * task and the pending item, and removes dialog 3. With no task it does nothing.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class CancelLoadDialogListener implements DialogInterface.OnCancelListener {
    final Radio48651 radio;

    CancelLoadDialogListener(Radio48651 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface d) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            Radio48651.clearTrackInfoTask(radio);
            Radio48651.clearPendingTrackItem(radio);
            radio.removeDialog(3);
        }
    }
}
