/*
 * Click listener for any dialog button that sets Radio48638's showingTrackInfo to false; the
 * button index is ignored and no playback call is made.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class StopPlaybackOnClick2 implements DialogInterface.OnClickListener {
    final Radio48638 radio;

    StopPlaybackOnClick2(final Radio48638 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        this.radio.showingTrackInfo = false;
    }
}
