/*
 * Cancel listener that, if an info task is pending, cancels it with interruption, drops the task
 * and the pending item, and removes dialog 3; with no pending task it does nothing.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class RadioDialogCancelHandler48626 implements DialogInterface.OnCancelListener {
    final Radio48626 radio;

    RadioDialogCancelHandler48626(Radio48626 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.infoTask != null) {
            this.radio.infoTask.cancel(true);
            this.radio.infoTask = null;
            this.radio.pendingItem = null;
            this.radio.removeDialog(3);
        }
    }
}
