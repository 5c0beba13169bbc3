package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

/**
 * Button listener that clears the flag, like the cancel path.
 */
final class Radio48647TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Radio48647 radio;

    Radio48647TrackInfoOkListener(Radio48647 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so any button clears the flag.
        radio.showingTrackInfo = false;
    }
}
