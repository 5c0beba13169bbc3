package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

/**
 * The track info dialog's button: the dialog is no longer showing.
 */
final class Radio48618OkListener implements DialogInterface.OnClickListener {
    final Radio48618 radio;

    Radio48618OkListener(final Radio48618 activity) {
        radio = activity;
    }

    @Override public final void onClick(final DialogInterface dialog, final int which) {
        // The button index is ignored; any button ends the track-info display.
        radio.showingTrackInfo = false;
    }
}
