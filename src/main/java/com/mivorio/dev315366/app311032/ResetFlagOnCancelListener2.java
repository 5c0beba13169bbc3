/*
 * Cancelling the dialog, by the back key or an outside touch, clears showingTrackInfo, the flag
 * set just before dialog 2 is shown.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener2 implements DialogInterface.OnCancelListener {
    final Radio48633 radio;

    ResetFlagOnCancelListener2(Radio48633 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
