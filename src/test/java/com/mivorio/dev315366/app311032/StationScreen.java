package com.mivorio.dev315366.app311032;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Opens a station screen from the launcher as a person would, and stands in for the system around
 * it: binds the screen to one playback and one cache service, runs the services it starts and
 * delivers their broadcasts.
 */
final class StationScreen {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * One instance of each service is shared by every screen opened here. The bindings below hand
     * out these same instances, so the test sees what the screen did to them.
     */
    final AudioService player = Robolectric.buildService(AudioService.class).create().get();
    final AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
    /**
     * Robolectric matches a bind by filter equality, so the screen's own bind intent must carry
     * this action and component or it gets no binder.
     */
    final Intent bindPlayer = new Intent("com.mivorio.dev315366.app311032.audio.action.START", null, app, AudioService.class);
    final Intent bindCache = new Intent(app, AudioCacheService.class);
    ActivityController<? extends Activity> controller;

    StationScreen() {
        // Every track the player is given plays for a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bindPlayer,
                new ComponentName(app, AudioService.class), player.onBind(bindPlayer));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bindCache,
                new ComponentName(app, AudioCacheService.class), cache.onBind(bindCache));
    }

    /** Taps the station's row in the launcher and opens the screen that starts. */
    Activity open(String stationClass) throws Exception {
        StationListActivity launcher = Robolectric.buildActivity(StationListActivity.class).setup().get();
        // The row position is the class's index in activity_000_classes. The launcher must list
        // its rows in that array's order. A name missing from the array gives -1.
        int row = Arrays.asList(app.getResources().getStringArray(R.array.activity_000_classes)).indexOf(stationClass);
        shadowOf(launcher.getListView()).performItemClick(row);
        // This is null if the tap started no activity.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        // The screen is built from the started intent, so the extras set by the launcher reach it.
        // setup() runs create through resume.
        controller = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
        // Services the screen started or bound during setup are run before it is handed back.
        settle();
        return controller.get();
    }

    /** Runs what the screen asked of the services, and what they answer, until nothing is left. */
    @SuppressWarnings("unchecked")
    void settle() throws Exception {
        // Idling first lets queued connection callbacks and broadcasts run before the queue of
        // started services is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The queue is read again on each pass, so a service started while another is handled is
        // also run.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            Class<?> service = Class.forName(intent.getComponent().getClassName());
            // Robolectric lists a binding among the started services; binding starts nothing.
            if (intent.filterEquals(bindCache)) {
                continue;
            }
            if (service == AudioService.class) {
                // The flags are always 0 and the start id is always 1.
                player.onStartCommand(intent, 0, 1);
            } else if (service == AudioCacheService.class) {
                cache.onStartCommand(intent, 0, 1);
            } else {
                // Any other service is taken to be an IntentService. It is built fresh for each
                // intent and handled synchronously.
                Robolectric.buildIntentService((Class<IntentService>) service, intent).create().handleIntent();
            }
            // Whatever the service posted or broadcast is delivered before the next intent is
            // taken.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
