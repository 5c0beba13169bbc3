/*
 * Removes dialog 3 and shows a long toast (duration 1) that the track info could not be fetched;
 * other track info state stays.
 */
package com.mivorio.dev315366.app311032;

import android.widget.Toast;

final class RadioToastErrorRunnable
    implements Runnable
{

    RadioToastErrorRunnable(Radio48608 radio48608)
    {
        radio = radio48608;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
    }

    final Radio48608 radio;
}
