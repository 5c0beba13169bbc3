/*
 * Clears showingTrackInfo when the dialog is cancelled rather than clicked, matching what
 * ClickFlagListener does for a button press.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class DismissFlagListener implements DialogInterface.OnCancelListener {

    final Radio48610 radio;

    DismissFlagListener(Radio48610 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.radio.showingTrackInfo = false;
    }
}
