/*
 * Clears the radio's showingTrackInfo when its dialog is cancelled; no other field is touched.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class TrackInfoCancelListener2 implements DialogInterface.OnCancelListener {
    final Radio48620 radio;

    TrackInfoCancelListener2(Radio48620 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
