/*
 * Closes dialog 3 and shows the unable-to-get-track-info message as a long toast, without opening
 * the info dialog.
 */
package com.mivorio.dev315366.app311032;

import android.widget.Toast;

final class ToastTrackInfoErrorRunnable implements Runnable {
    final Radio48633 radio;

    ToastTrackInfoErrorRunnable(Radio48633 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
    }
}
