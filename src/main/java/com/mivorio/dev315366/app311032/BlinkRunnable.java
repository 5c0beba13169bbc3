package com.mivorio.dev315366.app311032;

/**
 * Each run flips radio.blinkVisible, so repeated posts make the time view blink.
 */
final class BlinkRunnable
    implements Runnable
{

    // Toggles the current time view's visibility on each run
    @Override
    public final void run()
    {
        boolean flag = false;
        if(radio.currentTimeView != null)
        {
            // Visibility 0 is VISIBLE and 4 is INVISIBLE, which keeps the layout space.
            if(radio.blinkVisible)
                radio.currentTimeView.setVisibility(0);
            else
                radio.currentTimeView.setVisibility(4);
            if(!radio.blinkVisible)
                flag = true;
            radio.blinkVisible = flag;
        }
    }

    final Radio48642 radio;

    BlinkRunnable(Radio48642 radio48642)
    {
        radio = radio48642;
    }
}
