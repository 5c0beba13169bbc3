/*
 * Swaps dialog 3 for a long toast (duration 1) with the unable_to_get_track_info message; the
 * track info fields are left untouched.
 */
package com.mivorio.dev315366.app311032;

import android.widget.Toast;

final class RadioToastErrorRunnableAlt
    implements Runnable
{

    RadioToastErrorRunnableAlt(Radio48609 radio48609)
    {
        radio = radio48609;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
    }

    final Radio48609 radio;
}
