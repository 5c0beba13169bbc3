package com.mivorio.dev315366.app311032;

import android.view.View;

/**
 * Each run shows or hides the elapsed time; repeated runs make it blink.
 */
final class ProgressListener implements Runnable
{
    ProgressListener(final Radio48605 radio)
    {
        this.radio = radio;
    }

    public final void run()
    {
        // The view's own visibility is the phase, so no flag is kept. A missing view makes this a
        // no-op.
        if (this.radio.currentTimeView != null)
        {
            // INVISIBLE rather than GONE, so the layout keeps its space while hidden.
            if (this.radio.currentTimeView.getVisibility() == View.VISIBLE)
            {
                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            else
            {
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    final Radio48605 radio;
}
