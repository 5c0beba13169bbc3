/*
 * Clears showingTrackInfo on any button click in its dialog, ignoring which button it was.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class TrackInfoDismissListener implements DialogInterface.OnClickListener {
    final Radio48620 radio;

    TrackInfoDismissListener(Radio48620 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
