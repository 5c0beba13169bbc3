/*
 * Clears showingTrackInfo on the Radio48644 when any dialog button is clicked, whatever its id.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class Radio48644DismissListener implements DialogInterface.OnClickListener {
    final Radio48644 radio;

    Radio48644DismissListener(Radio48644 radio) {
        this.radio = radio;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }

}
