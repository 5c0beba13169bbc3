/*
 * Removes dialog 3 on the Radio48606 screen and shows a long toast with the
 * unable_to_get_track_info message.
 */
package com.mivorio.dev315366.app311032;

import android.widget.Toast;

final class TrackInfoErrorRunnableB implements Runnable
{
    TrackInfoErrorRunnableB(final Radio48606 radio)
    {
        this.radio = radio;
    }

    public final void run()
    {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio48606 radio;
}
