package com.mivorio.dev315366.app311032;

import android.os.Handler;

/**
 * Blinks the elapsed time while playback is paused: stop() runs the blink runnable every half
 * second, start() ends the blinking so the time shows steadily again.
 */
final class ProgressTimer implements Runnable {

    private static final long BLINK_INTERVAL = 500;

    private final Handler handler = new Handler();
    private final Runnable blink;

    ProgressTimer(Runnable blink) {
        this.blink = blink;
    }

    /**
     * Only pending blinks are cancelled; callers set the view VISIBLE themselves, since a blink
     * may have left it hidden.
     */
    void start() {
        handler.removeCallbacks(this);
    }

    void stop() {
        // Removing first keeps repeated stop() calls from stacking several blink loops.
        handler.removeCallbacks(this);
        handler.postDelayed(this, BLINK_INTERVAL);
    }

    @Override
    public void run() {
        blink.run();
        handler.postDelayed(this, BLINK_INTERVAL);
    }
}
