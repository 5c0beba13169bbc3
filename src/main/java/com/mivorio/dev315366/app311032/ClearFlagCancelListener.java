/*
 * Clears Radio48651's showingTrackInfo flag when a dialog is cancelled, undoing the true that the
 * track-info callbacks set before showing dialog 2.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class ClearFlagCancelListener implements DialogInterface.OnCancelListener {
    final Radio48651 radio;

    ClearFlagCancelListener(Radio48651 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface d) {
        radio.showingTrackInfo = false;
    }
}
