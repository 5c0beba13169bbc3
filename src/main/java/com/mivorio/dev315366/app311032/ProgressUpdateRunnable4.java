/*
 * Updates Radio48651's position display on each run. It drives the seek bar and the time text when
 * a seek bar exists, and only the time text otherwise. While the service is playing, it posts
 * radio.positionUpdater again one second later.
 */
package com.mivorio.dev315366.app311032;

final class ProgressUpdateRunnable4 implements Runnable {
    final Radio48651 radio;

    ProgressUpdateRunnable4(Radio48651 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int pos = radio.audioService.getPosition();
                // A position of -1 is shown as 0:00 instead of being formatted; the seek bar still
                // receives -1.
                if (pos != -1) {
                    radio.seekBar.setProgress(pos);
                    Radio48651.updateTimeText(radio, Radio48651.formatTime(pos));
                } else {
                    radio.seekBar.setProgress(pos);
                    Radio48651.updateTimeText(radio, "0:00");
                }
                // Once the service stops playing, nothing is posted and the updates end until
                // something posts the updater again.
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
                }
            } else {
                int pos = radio.audioService.getPosition();
                if (pos != -1) {
                    Radio48651.updateTimeText(radio, Radio48651.formatTime(pos));
                } else {
                    Radio48651.updateTimeText(radio, "0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.timeView.postDelayed(radio.positionUpdater, 1000L);
                }
            }
        }
    }
}
