/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info text, using the radio
 * screen as context.
 */
package com.mivorio.dev315366.app311032;

import android.widget.Toast;

final class RadioTrackInfoErrorToast3 implements Runnable {
  final Radio48629 radio;

  RadioTrackInfoErrorToast3(Radio48629 radio) {
    this.radio = radio;
  }

  @Override
  public final void run() {
    radio.removeDialog(3);
    Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
