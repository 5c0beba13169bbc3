/*
 * Runnable that copies the audio service's position into the seek bar and the current time text,
 * then posts the activity's positionUpdater again after 1000 ms while the service is playing.
 * Without a seek bar it updates only the text and posts through currentTimeView, so the loop goes
 * on either way; once playback stops, no further post is made.
 */
package com.mivorio.dev315366.app311032;

final class RadioProgressUpdater48625 implements Runnable {
    final Radio48625 radio;

    RadioProgressUpdater48625(Radio48625 radio) {
        this.radio = radio;
    }

    @Override public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int position = this.radio.audioService.getPosition();
                // A position of -1 is shown as 0:00 rather than formatted.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setCurrentTimeText("0:00");
                }
                // Reposting only while playing ends the chain when playback stops or pauses.
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
                }
            } else {
                Radio48625 radio = this.radio;
                int position = this.radio.audioService.getPosition();
                if (position != -1) {
                    this.radio.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    this.radio.setCurrentTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.currentTimeView.postDelayed(this.radio.positionUpdater, 1000L);
                }
            }
        }
    }
}
