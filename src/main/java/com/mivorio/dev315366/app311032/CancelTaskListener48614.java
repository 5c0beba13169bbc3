/*
 * When the track-info loading dialog is cancelled, it cancels the running trackInfoTask with
 * interruption, clears the task and the pending item, and removes dialog 3. With no task running
 * it does nothing.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class CancelTaskListener48614 implements DialogInterface.OnCancelListener {

    final Radio48614 radio;

    CancelTaskListener48614(Radio48614 radio48615) {
        radio = radio48615;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.pendingTrackItem = null;
            radio.removeDialog(3);
        }
    }
}
