/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast (duration 1),
 * with the screen as its context.
 */
package com.mivorio.dev315366.app311032;

import android.widget.Toast;

final class RadioTrackInfoErrorToast2
  implements Runnable
{
  final Radio48616 radio;

  RadioTrackInfoErrorToast2(Radio48616 paramRadio)
  {
    this.radio = paramRadio;
  }

  @Override
  public final void run()
  {
    this.radio.removeDialog(3);
    Toast.makeText(this.radio, R.string.unable_to_get_track_info, 1).show();
  }
}
