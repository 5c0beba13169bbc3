/*
 * Clears Radio48642's showingTrackInfo flag when the track-info dialog is cancelled, so the
 * activity no longer counts it as shown.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class DismissCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }

    final Radio48642 radio;

    DismissCancelListener(Radio48642 radio48642)
    {
        radio = radio48642;
    }
}
