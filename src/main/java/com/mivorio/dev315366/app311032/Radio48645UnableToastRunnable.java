package com.mivorio.dev315366.app311032;

import android.widget.Toast;

/**
 * Closes the loading dialog and tells the user that track info could not be fetched.
 */
final class Radio48645UnableToastRunnable implements Runnable {
    final Radio48645 radio;

    Radio48645UnableToastRunnable(Radio48645 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        // Only the loading dialog is removed; the info fields and the showing flag stay unchanged.
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
