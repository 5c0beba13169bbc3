/*
 * On dialog cancel, stops the pending trackInfoTask with cancel(true) and clears it, its item and
 * dialog 3; with no task pending the cancel does nothing.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class RadioLoadCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    RadioLoadCancelListener(Radio48608 radio48608)
    {
        radio = radio48608;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(radio.trackInfoTask != null)
        {
            radio.trackInfoTask.cancel(true);
            // Clearing the field makes a repeated cancel a no-op.
            radio.trackInfoTask = null;
            radio.trackInfoItem = null;
            radio.removeDialog(3);
        }
    }

    final Radio48608 radio;
}
