package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

/**
 * The track info dialog was cancelled: it is no longer showing.
 */
final class Radio48618CancelListener implements DialogInterface.OnCancelListener {
    final Radio48618 radio;

    Radio48618CancelListener(final Radio48618 activity) {
        radio = activity;
    }

    @Override public final void onCancel(final DialogInterface dialog) {
        // A cancel skips the button listener, so the flag is cleared here too.
        radio.showingTrackInfo = false;
    }
}
