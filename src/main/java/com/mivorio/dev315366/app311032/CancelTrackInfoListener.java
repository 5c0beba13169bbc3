/*
 * Handles the user cancelling Radio48642's track-info loading dialog. A running trackInfoTask is
 * cancelled, the track-info state is reset through Radio48642's helpers, and dialog 3 is removed;
 * with no task it does nothing.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class CancelTrackInfoListener
    implements android.content.DialogInterface.OnCancelListener
{

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(radio.trackInfoTask != null)
        {
            radio.trackInfoTask.cancel(true);
            Radio48642.prepareTrackInfo(radio);
            Radio48642.resetTrackInfo(radio);
            radio.removeDialog(3);
        }
    }

    final Radio48642 radio;

    CancelTrackInfoListener(Radio48642 radio48642)
    {
        radio = radio48642;
    }
}
