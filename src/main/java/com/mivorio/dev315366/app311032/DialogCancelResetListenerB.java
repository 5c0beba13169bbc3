/*
 * On cancel of a dialog, clears the showingTrackInfo flag on the Radio48606 screen so the
 * track-info dialog counts as closed.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class DialogCancelResetListenerB implements DialogInterface.OnCancelListener
{
    DialogCancelResetListenerB(final Radio48606 radio)
    {
        this.radio = radio;
    }

    public final void onCancel(final DialogInterface dialog)
    {
        this.radio.showingTrackInfo = false;
    }

    final Radio48606 radio;

}
