/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast (duration 1),
 * leaving the track info fields unchanged.
 */
package com.mivorio.dev315366.app311032;

import android.widget.Toast;

final class ToastTrackInfoRunnable implements Runnable {
    final Radio48621 radio;

    ToastTrackInfoRunnable(Radio48621 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, 1).show();
    }
}
