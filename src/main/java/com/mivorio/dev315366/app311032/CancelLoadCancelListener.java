/*
 * When a dialog is cancelled, cancels Radio48650's running track-info loader with interruption,
 * clears the loader and the pending item, and removes dialog 3. With no loader it does nothing.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class CancelLoadCancelListener implements DialogInterface.OnCancelListener {
    final Radio48650 radio;

    CancelLoadCancelListener(Radio48650 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface d) {
        if (radio.trackInfoLoader != null) {
            radio.trackInfoLoader.cancel(true);
            Radio48650.clearTrackInfoLoader(radio);
            Radio48650.clearPendingTrackItem(radio);
            radio.removeDialog(3);
        }
    }
}
