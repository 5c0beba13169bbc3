package com.mivorio.dev315366.app311032;

import java.util.Locale;

/**
 * Shows a position in milliseconds as m:ss, or h:mm:ss from one hour on.
 */
final class TimeFormatter {

    /**
     * Truncates to whole seconds: 3725999 ms gives "1:02:05" and 65000 gives "1:05".
     */
    static String format(int milliseconds) {
        int seconds = milliseconds / 1000;
        int hours = seconds / 3600;
        int minutes = (seconds / 60) % 60;
        seconds = seconds % 60;
        if (hours > 0) {
            // Locale.US keeps the digits the same whatever the device locale.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
