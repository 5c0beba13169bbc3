package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

/**
 * Cancelling the info dialog clears the flag, the same as pressing its button.
 */
final class Radio48652TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio48652 radio;

    Radio48652TrackInfoCancelListener(Radio48652 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface d) {
        // Only the flag is reset. The stored fields keep their values until the next show
        // overwrites them.
        radio.showingTrackInfo = false;
    }
}
