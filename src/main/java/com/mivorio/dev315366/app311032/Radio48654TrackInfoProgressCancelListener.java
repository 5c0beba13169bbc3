package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

/**
 * Cancel handler for the loading dialog; it acts only while a track-info load is in progress.
 */
final class Radio48654TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
    final Radio48654 radio;

    Radio48654TrackInfoProgressCancelListener(Radio48654 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface d) {
        // A null loader means no load is running, because both the callbacks and this listener
        // clear it, so nothing is done.
        if (radio.trackInfoLoader != null) {
            // Cancelling with true may interrupt the running load, so its callback should not
            // reopen the info dialog.
            radio.trackInfoLoader.cancel(true);
            radio.trackInfoLoader = null;
            radio.trackInfoItem = null;
            // Dialog id 3 is the one that callbacks remove before showing dialog 2.
            radio.removeDialog(3);
        }
    }
}
