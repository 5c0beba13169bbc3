/*
 * Runs when the dialog is cancelled, for example by a back press, and only clears
 * showingTrackInfo.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class DismissListener48614 implements DialogInterface.OnCancelListener {

    final Radio48614 radio;

    DismissListener48614(Radio48614 radio48614) {
        radio = radio48614;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        radio.showingTrackInfo = false;
    }
}
