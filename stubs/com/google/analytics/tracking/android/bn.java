// Stand-in for Google Analytics' Tracker (obfuscated name bn): it records the hits it is sent.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public final class bn {
    public final List<String> hits = new ArrayList<>();
    public boolean anonymizeIp;
    public String appVersion;

    public void a(boolean anonymize) {
        anonymizeIp = anonymize;
    }

    public void b(String version) {
        appVersion = version;
    }

    public void c(String view) {
        hits.add("view:" + view);
    }

    public void a(String category, String action, String label, Long value) {
        hits.add("event:" + category + "/" + action + "/" + label + "/" + value);
    }
}
