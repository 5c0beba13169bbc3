/*
 * Cancel listener that clears the activity's showingTrackInfo flag when a dialog is cancelled, as
 * by the back key.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class RadioCancelListener48626 implements DialogInterface.OnCancelListener {
    final Radio48626 radio;

    RadioCancelListener48626(Radio48626 radio) {
        this.radio = radio;
    }

    @Override public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
