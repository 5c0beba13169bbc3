/*
 * Each run flips the elapsed-time view of a Radio48606 between shown and hidden, so posting it
 * repeatedly makes that view blink; it does nothing while the view is null.
 */
package com.mivorio.dev315366.app311032;

final class BlinkRunnable4 implements Runnable
{
    BlinkRunnable4(final Radio48606 radio)
    {
        this.radio = radio;
    }

    public final void run()
    {
        if (this.radio.timeCurrentView != null)
        {
            if (this.radio.blinkVisible){
                // setVisibility(0) is VISIBLE and 4 is INVISIBLE, so the hidden view still keeps
                // its layout space and the screen does not shift while blinking.
                this.radio.timeCurrentView.setVisibility(0);
            }
            else
            {
                this.radio.timeCurrentView.setVisibility(4);
            }
            this.radio.blinkVisible = !this.radio.blinkVisible;
        }
    }

    final Radio48606 radio;
}
