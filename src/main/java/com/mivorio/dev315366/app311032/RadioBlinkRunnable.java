/*
 * Runnable that makes radio.currentTimeView visible (0) or invisible (4) from blinkVisible and
 * then flips that flag, so repeated runs alternate; it never reposts itself.
 */
package com.mivorio.dev315366.app311032;

final class RadioBlinkRunnable
    implements Runnable
{

    RadioBlinkRunnable(Radio48609 radio48609)
    {
        radio = radio48609;
    }

    @Override
    public final void run()
    {
        // With no view set, the flag is left unchanged as well.
        if(radio.currentTimeView != null)
        {
            if(radio.blinkVisible)
                radio.currentTimeView.setVisibility(0);
            else
                radio.currentTimeView.setVisibility(4);
            boolean nextVisible;
            if(!radio.blinkVisible)
                nextVisible = true;
            else
                nextVisible = false;
            radio.blinkVisible = nextVisible;
        }
    }

    final Radio48609 radio;
}
