/*
 * Any button press on the dialog clears showingTrackInfo, the flag set just before dialog 2 is
 * shown.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class ResetFlagOnClickListener2 implements DialogInterface.OnClickListener {
    final Radio48633 radio;

    ResetFlagOnClickListener2(Radio48633 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
