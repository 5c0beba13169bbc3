/*
 * Cancel listener that clears the activity's showingTrackInfo flag when a dialog is cancelled, as
 * by the back key.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class RadioCancelListener48625 implements DialogInterface.OnCancelListener {
    final Radio48625 radio;

    RadioCancelListener48625(Radio48625 radio) {
        this.radio = radio;
    }

    @Override public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
