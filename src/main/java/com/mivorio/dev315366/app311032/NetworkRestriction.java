package com.mivorio.dev315366.app311032;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The network is restricted while no network is connected.
 */
final class NetworkRestriction {

    static boolean isRestricted(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Having no active network counts as restricted, and so does one that is present but not
        // connected.
        return (info == null) || !info.isConnected();
    }
}
