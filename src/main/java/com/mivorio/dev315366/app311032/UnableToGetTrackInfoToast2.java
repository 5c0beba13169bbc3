/*
 * On Radio48638, removes dialog 3 and then shows the unable-to-get-track-info message as a toast
 * of duration 1, which is Toast.LENGTH_LONG.
 */
package com.mivorio.dev315366.app311032;

import android.widget.Toast;

final class UnableToGetTrackInfoToast2 implements Runnable {
    final Radio48638 radio;

    UnableToGetTrackInfoToast2(final Radio48638 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, 1).show();
    }
}
