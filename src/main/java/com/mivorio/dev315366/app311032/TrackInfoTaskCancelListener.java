/*
 * Aborts Radio48620's pending track info lookup when its dialog is cancelled. It cancels
 * trackInfoTask with interruption allowed, clears the task and pendingTrack, and removes dialog 3.
 * With no task set it does nothing.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class TrackInfoTaskCancelListener implements DialogInterface.OnCancelListener {
    final Radio48620 radio;

    TrackInfoTaskCancelListener(Radio48620 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.pendingTrack = null;
            radio.removeDialog(3);
        }
    }
}
