/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast (duration 1 is
 * Toast.LENGTH_LONG).
 */
package com.mivorio.dev315366.app311032;

import android.widget.Toast;

final class UnableTrackInfoToast48614 implements Runnable {

    final Radio48614 radio;

    UnableTrackInfoToast48614(Radio48614 radio48614) {
        radio = radio48614;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
    }
}
