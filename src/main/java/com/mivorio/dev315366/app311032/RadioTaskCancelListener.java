/*
 * When the attached dialog is cancelled and a coverLoadTask exists, this cancels the task with
 * interruption, clears the track-info task and pending state, and removes dialog 3. With no task
 * it does nothing.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class RadioTaskCancelListener
  implements DialogInterface.OnCancelListener
{
  final Radio48616 radio;

  RadioTaskCancelListener(Radio48616 paramRadio)
  {
    this.radio = paramRadio;
  }

  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    if (this.radio.coverLoadTask != null)
    {
      this.radio.coverLoadTask.cancel(true);
      Radio48616.clearTrackInfoTask(this.radio);
      Radio48616.clearPendingTrackInfo(this.radio);
      this.radio.removeDialog(3);
    }
  }
}
