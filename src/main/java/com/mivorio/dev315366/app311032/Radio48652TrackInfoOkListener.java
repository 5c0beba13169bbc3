package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

/**
 * Dialog button handler that clears the track-info flag.
 */
final class Radio48652TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Radio48652 radio;

    Radio48652TrackInfoOkListener(Radio48652 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        // This has the same effect as the cancel listener, so either way of closing ends the
        // showing state.
        radio.showingTrackInfo = false;
    }
}
