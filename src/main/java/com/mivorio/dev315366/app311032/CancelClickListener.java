package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled, so the dialog is not shown again later.
 */
final class CancelClickListener implements DialogInterface.OnCancelListener {
    final Radio48613 radio;

    CancelClickListener(Radio48613 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Runs on the back key, on an outside touch, or on cancel(), but not on a plain dismiss.
        radio.showingTrackInfo = false;
    }
}
