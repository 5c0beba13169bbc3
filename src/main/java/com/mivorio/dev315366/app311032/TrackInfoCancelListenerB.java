/*
 * When a dialog is cancelled and a pending task exists, that task is cancelled with interruption,
 * the loader and load state are cleared through Radio48606 helpers, and dialog 3 is removed. With
 * no task, nothing happens.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class TrackInfoCancelListenerB implements DialogInterface.OnCancelListener
{

    TrackInfoCancelListenerB(final Radio48606 radio)
    {
        this.radio = radio;
    }

    public final void onCancel(final DialogInterface dialog)
    {
        if (this.radio.pendingTask != null)
        {
            this.radio.pendingTask.cancel(true);

            Radio48606.clearTrackInfoLoader(this.radio);

            Radio48606.endTrackInfoLoad(this.radio);

            this.radio.removeDialog(3);
        }
    }

    final Radio48606 radio;
}
