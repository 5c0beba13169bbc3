/*
 * Runnable that removes dialog 3 from Radio48637 and shows a long toast (duration 1, LENGTH_LONG)
 * saying the track info could not be obtained.
 */
package com.mivorio.dev315366.app311032;

import android.widget.Toast;

final class UnableToGetTrackInfoToast implements Runnable {
    final Radio48637 radio;

    UnableToGetTrackInfoToast(final Radio48637 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, 1).show();
    }
}
