/*
 * When dialog 3 is cancelled while infoTask exists, cancels it with interruption, drops the task
 * and the pending track, and removes dialog 3 so a later show rebuilds it.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class CancelTaskOnCancelListenerV3 implements DialogInterface.OnCancelListener {
    final Radio48633 radio;

    CancelTaskOnCancelListenerV3(Radio48633 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.infoTask != null) {
            radio.infoTask.cancel(true);
            radio.infoTask = null;
            radio.pendingTrack = null;
            radio.removeDialog(3);
        }
    }
}
