/*
 * On dialog cancel, such as a back press, it just clears showingTrackInfo.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class DismissListener48615 implements DialogInterface.OnCancelListener {

    final Radio48615 radio;

    DismissListener48615(Radio48615 radio48615) {
        radio = radio48615;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        radio.showingTrackInfo = false;
    }
}
