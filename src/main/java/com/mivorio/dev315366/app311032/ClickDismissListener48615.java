/*
 * Clears showingTrackInfo on any dialog button click, whatever button index is passed.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class ClickDismissListener48615 implements DialogInterface.OnClickListener {

    final Radio48615 radio;

    ClickDismissListener48615(Radio48615 radio48615) {
        radio = radio48615;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        radio.showingTrackInfo = false;
    }
}
