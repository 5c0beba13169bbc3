/*
 * On dialog cancel, clears Radio48638's showingTrackInfo flag and nothing else; despite the
 * listener's role, no playback call is made.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class StopPlaybackOnCancel2 implements DialogInterface.OnCancelListener {
    final Radio48638 radio;

    StopPlaybackOnCancel2(final Radio48638 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.radio.showingTrackInfo = false;
    }
}
