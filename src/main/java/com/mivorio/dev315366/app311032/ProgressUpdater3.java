/*
 * Updates the shown playback position once per run. While the service is playing, it posts the
 * screen's progressRunnable again after 1000 ms, giving a one-second tick. With a seek bar it
 * updates both the bar and the time text; without one it refreshes service state and sets only the
 * text. With no bound audio service it does nothing, and no further tick is posted.
 */
package com.mivorio.dev315366.app311032;

final class ProgressUpdater3 implements Runnable {

    final Radio48610 radio;

    ProgressUpdater3(Radio48610 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int position = this.radio.audioService.getPosition();
                // A position of -1 means there is none; the bar is still given -1 and the text
                // shows 0:00.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    Radio48610.setTimeText(this.radio, TimeFormatter.format(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    Radio48610.setTimeText(this.radio, "0:00");
                }
                // Reposting only while playing lets the tick stop by itself when playback pauses
                // or ends.
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.progressRunnable, 1000);
                }
                return;
            }
            Radio48610.refreshServiceState();
            int position = this.radio.audioService.getPosition();
            if (position != -1) {
                Radio48610.setTimeText(this.radio, TimeFormatter.format(position));
            } else {
                Radio48610.setTimeText(this.radio, "0:00");
            }
            if (this.radio.audioService.isPlaying()) {
                // Without a seek bar the repost goes through currentTimeView, so that view must
                // exist whenever the service is playing.
                this.radio.currentTimeView.postDelayed(this.radio.progressRunnable, 1000);
            }
        }
    }
}
