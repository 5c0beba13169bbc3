package com.mivorio.dev315366.app311032;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the playback service, so it keeps playing after the screens that bind it have unbound.
 */
final class ServiceHelper {

    static void init(Activity activity) {
        // Repeated calls reach the running service instead of starting another.
        activity.startService(new Intent("com.mivorio.dev315366.app311032.audio.action.START", null, activity, AudioService.class));
    }
}
