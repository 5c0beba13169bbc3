/*
 * Any button click on the dialog clears showingTrackInfo; the button index is ignored.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class ClickDismissListener48614 implements DialogInterface.OnClickListener {

    final Radio48614 radio;

    ClickDismissListener48614(Radio48614 radio48614) {
        radio = radio48614;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        radio.showingTrackInfo = false;
    }
}
