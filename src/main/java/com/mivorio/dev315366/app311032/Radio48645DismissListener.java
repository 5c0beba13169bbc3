package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

/**
 * Button handler for the info dialog that marks it as no longer shown.
 */
final class Radio48645DismissListener implements DialogInterface.OnClickListener {
    final Radio48645 radio;

    Radio48645DismissListener(Radio48645 radio) {
        this.radio = radio;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only the flag is reset; the dialog itself closes after the button press.
        this.radio.showingTrackInfo = false;
    }

}
