package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog cancels the running track info task.
 */
final class Radio48618DialogCancelListener implements DialogInterface.OnCancelListener {
    final Radio48618 radio;

    Radio48618DialogCancelListener(final Radio48618 activity) {
        radio = activity;
    }

    @Override public final void onCancel(final DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            // Fields are cleared only when a task exists. Without one, cancelling the dialog
            // changes nothing.
            radio.trackInfoTask = null;
            radio.pendingTrackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
