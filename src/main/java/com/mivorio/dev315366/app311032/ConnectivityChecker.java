/*
 * Reports whether network use is allowed, the inverse of NetworkRestriction.isRestricted for the
 * given context.
 */
package com.mivorio.dev315366.app311032;

import android.content.Context;

public final class ConnectivityChecker {
    public static boolean isAllowed(final Context context) {
        return !NetworkRestriction.isRestricted(context);
    }
}
