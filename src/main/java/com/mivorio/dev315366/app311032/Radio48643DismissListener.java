/*
 * Clears showingTrackInfo on the Radio48643 when any dialog button is clicked, whatever its id.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class Radio48643DismissListener implements DialogInterface.OnClickListener {
    final Radio48643 radio;

    Radio48643DismissListener(Radio48643 radio) {
        this.radio = radio;
    }
    @Override
    public final void onClick(DialogInterface dialog,
            int id) {
        radio.showingTrackInfo = false;
    }

}
