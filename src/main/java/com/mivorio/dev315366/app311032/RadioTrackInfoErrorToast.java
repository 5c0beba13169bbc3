/*
 * Removes loading dialog 3 and shows a toast saying track info is unavailable; the literal 1 is
 * the value of Toast.LENGTH_LONG.
 */
package com.mivorio.dev315366.app311032;

import android.widget.Toast;

final class RadioTrackInfoErrorToast implements Runnable {
    RadioTrackInfoErrorToast(final Radio48611 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }

    final Radio48611 activity;
}
