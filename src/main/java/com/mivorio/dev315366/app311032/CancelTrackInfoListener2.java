/*
 * Clears showingTrackInfo when the dialog it listens to is cancelled, leaving every other track
 * info field unchanged.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class CancelTrackInfoListener2 implements DialogInterface.OnCancelListener {
    final Radio48621 radio;

    CancelTrackInfoListener2(Radio48621 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
