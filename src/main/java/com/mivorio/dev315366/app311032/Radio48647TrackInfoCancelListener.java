package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

/**
 * Cancel listener that clears the flag, so a cancelled dialog is not restored later.
 */
final class Radio48647TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio48647 radio;

    Radio48647TrackInfoCancelListener(Radio48647 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Back or an outside touch ends up here. The button ends up in the ok listener, and both
        // leave the flag false.
        radio.showingTrackInfo = false;
    }
}
