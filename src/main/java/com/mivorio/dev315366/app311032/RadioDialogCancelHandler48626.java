package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog stops infoTask with interruption. With no task, nothing happens.
 */
final class RadioDialogCancelHandler48626 implements DialogInterface.OnCancelListener {
    final Radio48626 radio;

    RadioDialogCancelHandler48626(Radio48626 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.infoTask != null) {
            this.radio.infoTask.cancel(true);
            Radio48626.prepareTrackInfo(this.radio);
            Radio48626.clearTrackInfoDialog(this.radio);
            this.radio.removeDialog(3);
        }
    }
}
