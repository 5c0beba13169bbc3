/*
 * Any button press on the dialog clears showingTrackInfo, the flag the track info callbacks set
 * before showing dialog 2.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class DismissOnClickListener implements DialogInterface.OnClickListener {
    final Radio48632 radio;

    DismissOnClickListener(Radio48632 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
