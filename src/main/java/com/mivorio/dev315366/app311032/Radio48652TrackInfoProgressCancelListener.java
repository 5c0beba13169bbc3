package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

/**
 * Cancel handler for the loading dialog; it does nothing when no track-info task is set.
 */
final class Radio48652TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
    final Radio48652 radio;

    Radio48652TrackInfoProgressCancelListener(Radio48652 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface d) {
        // The metadata and error paths clear the loader, so after either one this cancel changes
        // nothing.
        if (radio.trackInfoLoader != null) {
            // Interrupts the task so its result does not reopen the info dialog.
            radio.trackInfoLoader.cancel(true);
            radio.trackInfoLoader = null;
            radio.trackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
