package com.mivorio.dev315366.app311032;

import android.widget.Toast;

/**
 * Closes the progress dialog 3 and shows a long toast.
 */
final class NoTrackErrorRunnable
  implements Runnable
{
  final Radio48617 radio;

  NoTrackErrorRunnable(Radio48617 paramRadio)
  {
    this.radio = paramRadio;
  }

  @Override
  public final void run()
  {
    // The progress dialog is removed rather than dismissed, so it is built afresh the next time it
    // is shown.
    this.radio.removeDialog(3);
    Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
