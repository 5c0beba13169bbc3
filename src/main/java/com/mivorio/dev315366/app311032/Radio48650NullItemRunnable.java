package com.mivorio.dev315366.app311032;

import android.widget.Toast;

/**
 * Closes the loading dialog and reports the failure in a long toast, with no info dialog.
 */
final class Radio48650NullItemRunnable implements Runnable {
    final Radio48650 radio;

    Radio48650NullItemRunnable(Radio48650 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Dialog 3 is the loading dialog. It is removed before the toast so it does not stay open.
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
