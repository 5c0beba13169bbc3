/*
 * A click on any button of the dialog, whatever its index, clears showingTrackInfo so the
 * track-info dialog no longer counts as shown.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class ClickFlagListener implements DialogInterface.OnClickListener {

    final Radio48610 radio;

    ClickFlagListener(Radio48610 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.radio.showingTrackInfo = false;
    }
}
