package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

/**
 * Cancel handler that stops a running info load, resets loading state and drops dialog 3. With no
 * stored task it does nothing.
 */
final class Radio48645CancelTaskListener implements DialogInterface.OnCancelListener {
    final Radio48645 radio;

    Radio48645CancelTaskListener(Radio48645 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Acts only when a load is running; cancel(true) may interrupt the worker thread.
        if (this.radio.infoLoadTask != null) {
            this.radio.infoLoadTask.cancel(true);
            Radio48645.prepareTrackInfoDialog(this.radio);
            Radio48645.clearLoadingState(this.radio);
            // Removing dialog 3 drops it so that a later load creates a new one.
            this.radio.removeDialog(3);
        }
    }

}
