/*
 * Clears showingTrackInfo when any button of its dialog is clicked; the dialog and the button
 * index are ignored.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class DismissTrackInfoListener implements DialogInterface.OnClickListener {
    final Radio48621 radio;

    DismissTrackInfoListener(Radio48621 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
