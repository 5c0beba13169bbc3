package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

/**
 * Back or outside-touch cancel of the info dialog also clears the showing flag.
 */
final class Radio48645CancelListener implements DialogInterface.OnCancelListener {
    final Radio48645 radio;

    Radio48645CancelListener(Radio48645 radio) {
        // Only the flag changes here; no field, task or other dialog is touched.
        this.radio = radio;
    }
    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }

}
