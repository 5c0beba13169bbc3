/*
 * Clicking a dialog button clears the showingTrackInfo flag on the Radio48605 screen, whichever
 * button was pressed.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener
{

    DialogOkListener(final Radio48605 radio)
    {
        this.radio = radio;
    }

    public final void onClick(final DialogInterface dialog, final int which)
    {
        this.radio.showingTrackInfo = false;
    }

    final Radio48605 radio;

}
