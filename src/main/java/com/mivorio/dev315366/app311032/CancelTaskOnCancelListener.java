/*
 * When dialog 3 is cancelled while a track info task exists, cancels that task with interruption,
 * runs the two clearing helpers and removes dialog 3, so a later show builds it anew.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
    final Radio48632 radio;

    CancelTaskOnCancelListener(Radio48632 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            Radio48632.clearTrackInfoTask(radio);
            Radio48632.clearPendingTrackItem(radio);
            radio.removeDialog(3);
        }
    }
}
