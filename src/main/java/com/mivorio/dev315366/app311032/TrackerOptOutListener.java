/*
 * Persists the library's opt-out state as the inverse "enable_analytics" value, using the
 * tracker's stored application context. Before a successful start that context is null, and
 * nothing is written.
 */
package com.mivorio.dev315366.app311032;

import com.google.analytics.tracking.android.as;

final class TrackerOptOutListener implements as {
    final AnalyticsTracker owner;

    TrackerOptOutListener(AnalyticsTracker tracker) {
        owner = tracker;
    }

    @Override
    public void a(boolean optOutState) {
        boolean isEnabled = (!optOutState);

        Analytics.setAnalyticsEnabled(owner.context, isEnabled);
    }
}
