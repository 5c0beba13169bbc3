/*
 * Cancel listener that, if a track info task is pending, cancels it with interruption, drops the
 * task and its item, and removes dialog 3; with no pending task it does nothing.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class RadioDialogCancelHandler48625 implements DialogInterface.OnCancelListener {
    final Radio48625 radio;

    RadioDialogCancelHandler48625(Radio48625 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            this.radio.trackInfoTask = null;
            this.radio.trackInfoItem = null;
            this.radio.removeDialog(3);
        }
    }
}
