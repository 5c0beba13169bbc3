/*
 * Closes dialog 3 and shows unable_to_get_track_info as a long toast (duration 1); the track info
 * fields are not changed.
 */
package com.mivorio.dev315366.app311032;

import android.widget.Toast;

final class TrackInfoToastRunnable implements Runnable {
    final Radio48620 radio;

    TrackInfoToastRunnable(Radio48620 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, 1).show();
    }
}
