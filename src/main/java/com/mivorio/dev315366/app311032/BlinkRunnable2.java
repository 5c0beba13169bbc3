package com.mivorio.dev315366.app311032;

/**
 * Each run flips radio.blinkVisible, the blink phase of the time view.
 */
final class BlinkRunnable2
    implements Runnable
{

    // Toggles the current time view's visibility on each run
    @Override
    public final void run()
    {
        boolean flag = false;
        if(radio.timeCurrentView != null)
        {
            // Visibility 0 is VISIBLE and 4 is INVISIBLE, which keeps the layout space.
            if(radio.blinkVisible)
                radio.timeCurrentView.setVisibility(0);
            else
                radio.timeCurrentView.setVisibility(4);
            if(!radio.blinkVisible)
                flag = true;
            radio.blinkVisible = flag;
        }
    }

    final Radio48643 radio;

    BlinkRunnable2(Radio48643 radio48643)
    {
        radio = radio48643;
    }
}
