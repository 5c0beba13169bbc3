/*
 * When a trackInfoTask is pending, a dialog cancel stops it with cancel(true), runs the Radio48609
 * clear and reset helpers, and removes dialog 3; with no task pending it does nothing.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class RadioLoadCancelListenerAlt
    implements android.content.DialogInterface.OnCancelListener
{

    RadioLoadCancelListenerAlt(Radio48609 radio48609)
    {
        radio = radio48609;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(radio.trackInfoTask != null)
        {
            radio.trackInfoTask.cancel(true);
            Radio48609.clearTrackInfoDialog(radio);
            Radio48609.resetTrackInfo(radio);
            radio.removeDialog(3);
        }
    }

    final Radio48609 radio;
}
