/*
 * Click listener that clears showingTrackInfo for any button, ignoring which, with the same effect
 * as cancelling the dialog.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class RadioDialogClickListener48626 implements DialogInterface.OnClickListener {
    final Radio48626 radio;

    RadioDialogClickListener48626(Radio48626 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
