// Stand-in for Google Analytics' AppOptOutCallback (obfuscated name as).
package com.google.analytics.tracking.android;

public interface as {
    void a(boolean optOut);
}
