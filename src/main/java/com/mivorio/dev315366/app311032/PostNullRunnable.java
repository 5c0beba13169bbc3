package com.mivorio.dev315366.app311032;

import android.widget.Toast;

/**
 * No item to show: closes the progress dialog and tells the user.
 */
final class PostNullRunnable implements Runnable {
    final Radio48618 radio;

    PostNullRunnable(final Radio48618 activity) {
        radio = activity;
    }

    @Override public final void run() {
        // Only the progress dialog closes here; the pending lookup fields are left as they are.
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
