/*
 * Shows the service's playback position in the seek bar, when there is one, and in the time text.
 * It then reposts itself one second later while the service is playing, so the updates stop once
 * playback does.
 */
package com.mivorio.dev315366.app311032;

final class ProgressUpdateRunnable7 implements Runnable {
    final Radio48633 radio;

    ProgressUpdateRunnable7(Radio48633 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // A position of -1 is shown as "0:00" instead of being formatted.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    // The repost goes through whichever view exists: the seek bar here,
                    // timeCurrentView in the branch below.
                    radio.seekBar.postDelayed(radio.positionRunnable, 1000L);
                }
            } else {
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.positionRunnable, 1000L);
                }
            }
        }
    }
}
