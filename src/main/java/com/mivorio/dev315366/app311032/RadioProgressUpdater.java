/*
 * Writes the playback position to the seek bar and the time label, then posts the activity's
 * timeUpdater again one second later, but only while the service is playing, so the loop ends when
 * playback stops. It does nothing while no service is bound.
 */
package com.mivorio.dev315366.app311032;

final class RadioProgressUpdater implements Runnable {
    RadioProgressUpdater(final Radio48612 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                final int pos = activity.audioService.getPosition();
                // A position of -1 means none is known: the label shows "0:00" and the raw -1 is
                // still passed to the seek bar.
                if (pos != -1) {
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTimeText(TimeFormatter.format(pos));
                }
                else
                {
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTimeText("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    // 1000L ms delay gives one refresh per second, posted on the seek bar's
                    // handler.
                    activity.seekBar.postDelayed(activity.timeUpdater, 1000L);
                }
            }
            else {
                // Without a seek bar, the loop is posted on the time view.
                final int pos = activity.audioService.getPosition();
                if (pos != -1) {
                    activity.setCurrentTimeText(TimeFormatter.format(pos));
                }
                else
                {
                    activity.setCurrentTimeText("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.currentTimeView.postDelayed(activity.timeUpdater, 1000L);
                }
            }
        }
    }

    final Radio48612 activity;
}
