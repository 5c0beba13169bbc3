/*
 * Clears radio.showingTrackInfo when a dialog is cancelled; the track info callbacks set that flag
 * to true just before showDialog(2).
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class RadioCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    RadioCancelListener(Radio48608 radio48608)
    {
        radio = radio48608;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }

    final Radio48608 radio;
}
