package com.mivorio.dev315366.app311032;

import android.widget.Toast;

/**
 * Removes the loading dialog and shows a long toast when no track info is available.
 */
final class Radio48647TrackInfoErrorRunnable implements Runnable {
    final Radio48647 radio;

    Radio48647TrackInfoErrorRunnable(Radio48647 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // The loading dialog is removed first so it does not stay open under the toast.
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
