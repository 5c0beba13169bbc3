// Stand-in for Google Play services ads' AdSize, which can't be had here: the banner size only.
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * No 320x50 dimensions, unlike the SDK's BANNER.
     */
    public static final AdSize BANNER = new AdSize();

    AdSize() {
    }
}
