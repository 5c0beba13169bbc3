/*
 * Handles cancelling a dialog for a Radio48643. If pendingTask exists, it cancels it with
 * interruption, clears pendingTask and pendingTrackItem, and removes dialog 3. Without a pending
 * task, cancelling does nothing.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class Radio48643CancelTaskListener implements DialogInterface.OnCancelListener {
    final Radio48643 radio;

    Radio48643CancelTaskListener(Radio48643 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.pendingTask != null) {
            radio.pendingTask.cancel(true);
            radio.pendingTask = null;
            radio.pendingTrackItem = null;
            radio.removeDialog(3);
        }
    }

}
