/*
 * Clears radio.showingTrackInfo on any dialog button click, whatever button index arrives;
 * RadioCancelListener does the same for cancellation.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class RadioClickListener
    implements android.content.DialogInterface.OnClickListener
{

    RadioClickListener(Radio48608 radio48608)
    {
        radio = radio48608;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }

    final Radio48608 radio;
}
