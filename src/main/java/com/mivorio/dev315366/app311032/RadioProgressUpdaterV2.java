/*
 * Reads the playback position from the audio service and writes it to the progress bar, if there
 * is one, and to the current-time text. While the service is still playing, it posts
 * radio.positionUpdater again after 1000 ms, so the updates stop once playback does.
 */
package com.mivorio.dev315366.app311032;

final class RadioProgressUpdaterV2 implements Runnable {
  final Radio48630 radio;

  RadioProgressUpdaterV2(Radio48630 radio) {
    this.radio = radio;
  }

  @Override
  public final void run() {
    if (this.radio.audioService != null) {
      int position;
      if (this.radio.progressBar != null) {
        position = this.radio.audioService.getPosition();
        // A position of -1 shows as 0:00, while the bar still receives -1.
        if (position != -1) {
          this.radio.progressBar.setProgress(position);
          this.radio.setCurrentTimeText(TimeFormatter.format(position));
        } else {
          this.radio.progressBar.setProgress(position);
          this.radio.setCurrentTimeText("0:00");
        }
        if (this.radio.audioService.isPlaying()) {
          this.radio.progressBar.postDelayed(this.radio.positionUpdater, 1000L);
        }
      } else {
        position = this.radio.audioService.getPosition();
        if (position != -1) {
          this.radio.setCurrentTimeText(TimeFormatter.format(position));
        } else {
          this.radio.setCurrentTimeText("0:00");
        }
        if (this.radio.audioService.isPlaying())
          this.radio.currentTimeView.postDelayed(this.radio.positionUpdater, 1000L);
      }
    }
  }
}
