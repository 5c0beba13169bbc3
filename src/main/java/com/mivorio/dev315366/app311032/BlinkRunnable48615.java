package com.mivorio.dev315366.app311032;

/**
 * Each run toggles the time view between visible (0) and invisible (4). Reposting it makes the
 * view blink.
 */
final class BlinkRunnable48615 implements Runnable {

    final Radio48615 radio;

    BlinkRunnable48615(Radio48615 radio48615) {
        radio = radio48615;
    }

    @Override
    public final void run() {
        if (radio.timeCurrentView != null) {
            if (radio.blinkVisible)
                radio.timeCurrentView.setVisibility(0);
            else
                radio.timeCurrentView.setVisibility(4);
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
