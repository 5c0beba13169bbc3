/*
 * On any dialog button click, whatever its index, sets radio.showingTrackInfo to false, the same
 * reset RadioCancelListenerAlt does on cancel.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class RadioClickListenerAlt
    implements android.content.DialogInterface.OnClickListener
{

    RadioClickListenerAlt(Radio48609 radio48609)
    {
        radio = radio48609;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }

    final Radio48609 radio;
}
