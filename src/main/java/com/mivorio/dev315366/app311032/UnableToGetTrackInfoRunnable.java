/*
 * Closes Radio48642's dialog 3 and shows a long toast saying the track info could not be read.
 */
package com.mivorio.dev315366.app311032;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable
    implements Runnable
{

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
    }

    final Radio48642 radio;

    UnableToGetTrackInfoRunnable(Radio48642 radio48642)
    {
        radio = radio48642;
    }
}
