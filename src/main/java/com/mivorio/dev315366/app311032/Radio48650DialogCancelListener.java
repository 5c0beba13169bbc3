package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

/**
 * Cancelling the info dialog clears the flag, the same as pressing its button.
 */
final class Radio48650DialogCancelListener implements DialogInterface.OnCancelListener {
    final Radio48650 radio;

    Radio48650DialogCancelListener(Radio48650 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface d) {
        // Dismissal by back or an outside touch ends up here, not in the button listener.
        radio.showingTrackInfo = false;
    }
}
