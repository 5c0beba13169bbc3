/*
 * Any button click on the dialog, regardless of id, resets Radio48650's showingTrackInfo flag to
 * false.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class DismissFlagClickListener implements DialogInterface.OnClickListener {
    final Radio48650 radio;

    DismissFlagClickListener(Radio48650 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        radio.showingTrackInfo = false;
    }
}
