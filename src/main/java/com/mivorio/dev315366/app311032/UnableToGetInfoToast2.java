/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info message, leaving the
 * track-info fields unchanged.
 */
package com.mivorio.dev315366.app311032;

import android.widget.Toast;

final class UnableToGetInfoToast2 implements Runnable {

    final Radio48610 radio;

    UnableToGetInfoToast2(Radio48610 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
