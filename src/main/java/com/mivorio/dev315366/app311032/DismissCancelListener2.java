/*
 * Clears Radio48643's showingTrackInfo flag when the track-info dialog is cancelled, so the
 * activity no longer counts it as shown.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class DismissCancelListener2
    implements android.content.DialogInterface.OnCancelListener
{

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }

    final Radio48643 radio;

    DismissCancelListener2(Radio48643 radio48643)
    {
        radio = radio48643;
    }
}
