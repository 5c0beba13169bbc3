package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog cancels the track info load, interrupting it if it is running.
 */
final class Radio48617TaskCancelListener
  implements DialogInterface.OnCancelListener
{
  final Radio48617 radio;

  Radio48617TaskCancelListener(Radio48617 paramRadio)
  {
    this.radio = paramRadio;
  }

  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    // Does nothing when no load task exists.
    if (this.radio.trackInfoTask != null)
    {
      this.radio.trackInfoTask.cancel(true);
      // Clearing the task and pending item lets a new request start fresh. removeDialog(3) drops
      // the progress dialog instead of keeping it for reuse.
      this.radio.trackInfoTask = null;
      this.radio.pendingTrackItem = null;
      this.radio.removeDialog(3);
    }
  }
}
