/*
 * Stops a running track info lookup when its dialog is cancelled. It cancels trackInfoTask with
 * interruption allowed, clears the task and the pending item, and removes dialog 3. Without a task
 * it does nothing.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class TaskCancelTrackInfoListener implements DialogInterface.OnCancelListener {
    final Radio48621 radio;

    TaskCancelTrackInfoListener(Radio48621 radio) {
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
