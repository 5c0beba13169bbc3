/*
 * Any button click, whatever its id, clears Radio48651's showingTrackInfo flag, which the
 * track-info callbacks set before showDialog(2).
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class ClearFlagClickListener implements DialogInterface.OnClickListener {
    final Radio48651 radio;

    ClearFlagClickListener(Radio48651 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        radio.showingTrackInfo = false;
    }
}
