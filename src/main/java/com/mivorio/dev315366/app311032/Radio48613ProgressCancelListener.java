package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

/**
 * Does nothing when no task is stored. Otherwise it interrupts the task so that its callback does
 * not reopen the dialog after the user backed out.
 */
final class Radio48613ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Radio48613 radio;

    Radio48613ProgressCancelListener(Radio48613 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no stored task the cancel does nothing, and the dialog is not removed.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            // The stored task and the pending item are cleared, so a later request starts fresh.
            Radio48613.clearTrackInfoTask(radio);
            Radio48613.clearPendingTrackItem(radio);
            radio.removeDialog(3);
        }
    }
}
