/*
 * Updates the shown position on the Radio48611 screen once per run. While the service is playing,
 * it posts progressTicker again after 1000 ms, giving a one-second tick. With a seek bar it sets
 * both the bar and the time text; without one only the text. With no audio service nothing happens
 * and the tick ends.
 */
package com.mivorio.dev315366.app311032;

final class RadioVariantProgressUpdater implements Runnable {

    final Radio48611 radio;

    RadioVariantProgressUpdater(Radio48611 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int position = this.radio.audioService.getPosition();
                // getPosition returns -1 when there is no position; the bar receives -1 unchanged
                // while the text shows 0:00.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setCurrentTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.progressTicker, 1000);
                }
                return;
            }
            int position = this.radio.audioService.getPosition();
            if (position != -1) {
                this.radio.setCurrentTimeText(TimeFormatter.format(position));
            } else {
                this.radio.setCurrentTimeText("0:00");
            }
            if (this.radio.audioService.isPlaying()) {
                // Without a seek bar the repost relies on currentTimeView, which must exist while
                // playback is running.
                this.radio.currentTimeView.postDelayed(this.radio.progressTicker, 1000);
            }
        }
    }
}
