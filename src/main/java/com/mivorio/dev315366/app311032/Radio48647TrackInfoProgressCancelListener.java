package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

/**
 * A cancel with no task running does nothing. Otherwise the task is cancelled with interruption
 * and the loading dialog (3) is removed.
 */
final class Radio48647TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
    final Radio48647 radio;

    Radio48647TrackInfoProgressCancelListener(Radio48647 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            // Both references are dropped so that a second cancel takes the no-task path.
            radio.trackInfoTask = null;
            radio.pendingTrackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
