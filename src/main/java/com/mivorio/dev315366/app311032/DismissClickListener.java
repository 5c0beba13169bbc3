/*
 * Clears Radio48642's showingTrackInfo flag when any dialog button is clicked; the button index is
 * ignored.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class DismissClickListener
    implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }

    final Radio48642 radio;

    DismissClickListener(Radio48642 radio48642)
    {
        radio = radio48642;
    }
}
