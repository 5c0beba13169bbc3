/*
 * When a dialog is cancelled, this stops a running track-info load: it cancels the loader with
 * interruption, drops the loader and its pending item, and removes dialog 3. Nothing happens when
 * no loader is set.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener
{

    TrackInfoCancelListener(final Radio48605 radio)
    {
        this.radio = radio;
    }

    public final void onCancel(final DialogInterface dialog)
    {
        if (this.radio.trackInfoLoader != null)
        {
            this.radio.trackInfoLoader.cancel(true);

            this.radio.trackInfoLoader = null;

            this.radio.pendingTrackInfoItem = null;

            this.radio.removeDialog(3);
        }
    }

    final Radio48605 radio;

}
