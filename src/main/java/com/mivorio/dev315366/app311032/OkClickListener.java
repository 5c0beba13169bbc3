package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

/**
 * Button counterpart of the cancel listener: any button clears showingTrackInfo.
 */
final class OkClickListener implements DialogInterface.OnClickListener {
    final Radio48613 radio;

    OkClickListener(Radio48613 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Ignores which button was pressed: every button ends the track info display.
        radio.showingTrackInfo = false;
    }
}
