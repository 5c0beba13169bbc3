package com.mivorio.dev315366.app311032;

import android.widget.Toast;

/**
 * Removes loading dialog 3 and shows a long toast saying the track info could not be fetched; no
 * track-info fields change.
 */
final class RadioServiceTrackInfoToast implements Runnable {
    RadioServiceTrackInfoToast(final Radio48612 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio48612 activity;
}
