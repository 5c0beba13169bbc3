package com.mivorio.dev315366.app311032;

/**
 * Holds the target that RefreshRunnable resets and refreshes.
 */
final class RadioRefreshHost {
    /**
     * Nothing in this class sets it, so it stays null until assigned.
     */
    Target target;

    interface Target {
        void reset();

        void refresh();
    }
}
