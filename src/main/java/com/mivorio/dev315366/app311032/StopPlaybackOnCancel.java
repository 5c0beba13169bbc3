/*
 * Dialog cancel listener that only clears Radio48637's showingTrackInfo flag, which the track info
 * callbacks set before showing dialog 2; playback is not touched.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class StopPlaybackOnCancel implements DialogInterface.OnCancelListener {
    final Radio48637 radio;

    StopPlaybackOnCancel(final Radio48637 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.radio.showingTrackInfo = false;
    }
}
