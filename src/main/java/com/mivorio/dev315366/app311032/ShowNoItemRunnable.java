package com.mivorio.dev315366.app311032;

import android.widget.Toast;

/**
 * Closes dialog 3 and tells that the track info could not be got.
 */
final class ShowNoItemRunnable implements Runnable {
    final Radio48613 radio;

    ShowNoItemRunnable(Radio48613 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // The loading dialog is removed first, and no info dialog follows.
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
