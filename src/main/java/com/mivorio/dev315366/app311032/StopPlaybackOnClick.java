/*
 * Dialog click listener for Radio48637 that clears showingTrackInfo whichever button was pressed,
 * ignoring the button index; it makes no playback call.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class StopPlaybackOnClick implements DialogInterface.OnClickListener {
    final Radio48637 radio;

    StopPlaybackOnClick(final Radio48637 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        this.radio.showingTrackInfo = false;
    }
}
