/*
 * Holds the single AnalyticsTracker that getInstance returns, created when this class is first
 * used.
 */
package com.mivorio.dev315366.app311032;

final class TrackerHolder {
    public static final AnalyticsTracker tracker = new AnalyticsTracker((byte) 0);
}
