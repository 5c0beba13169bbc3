/*
 * On cancel of the loading dialog, it interrupts and drops trackInfoTask, clears trackInfoItem and
 * removes dialog 3. With no task running it does nothing.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class CancelTaskListener48615 implements DialogInterface.OnCancelListener {

    final Radio48615 radio;

    CancelTaskListener48615(Radio48615 radio48615) {
        radio = radio48615;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.trackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
