/*
 * Clears the showingTrackInfo flag of a Radio48644 whenever the dialog is cancelled.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class Radio48644CancelListener implements DialogInterface.OnCancelListener {
    final Radio48644 radio;

    Radio48644CancelListener(Radio48644 radio) {
        this.radio = radio;
    }
    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }

}
