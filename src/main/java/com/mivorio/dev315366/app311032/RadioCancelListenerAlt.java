/*
 * Sets radio.showingTrackInfo back to false on dialog cancel, undoing the true that the Radio48609
 * track info callbacks set before showDialog(2).
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class RadioCancelListenerAlt
    implements android.content.DialogInterface.OnCancelListener
{

    RadioCancelListenerAlt(Radio48609 radio48609)
    {
        radio = radio48609;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }

    final Radio48609 radio;
}
