/*
 * Closes dialog 3, then shows unable_to_get_track_info in a toast with duration 1, which is
 * Toast.LENGTH_LONG.
 */
package com.mivorio.dev315366.app311032;

import android.widget.Toast;

final class UnableTrackInfoToast48615 implements Runnable {

    final Radio48615 radio;

    UnableTrackInfoToast48615(Radio48615 radio48615) {
        radio = radio48615;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
    }
}
