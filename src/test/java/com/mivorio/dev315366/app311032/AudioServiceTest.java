package com.mivorio.dev315366.app311032;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Drives AudioService as a station screen does: bind, hand over a playlist, start it with the
 * actions it names, and listen to its broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String LIVE = "http://radio48606.example.com/live";
    private static final String TALK = "http://radio48606.example.com/talk";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> broadcasts = new ArrayList<String>();
    private ServiceController<AudioService> controller;
    private AudioService service;

    @Before
    public void bindWithStationPlaylist() {
        // MediaInfo(5000, 0) gives each stream a 5000 ms duration and no preparation delay, so
        // Preparing and Playing arrive in one idle, and idling 5 seconds plays a track to its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LIVE), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TALK), new ShadowMediaPlayer.MediaInfo(5000, 0));
        IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED");
        filter.addAction("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED");
        filter.addAction("com.mivorio.dev315366.app311032.broadcast.ERROR");
        // An intent is delivered only if the filter holds every category the intent carries, so
        // the service's broadcasts match only with the default category added here.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // -2 marks a position extra that is missing, so it cannot be mistaken for a real
                // position or for the -1 a stopped service reports.
                broadcasts.add(action.endsWith("STATE_CHANGED") ? intent.getStringExtra("com.mivorio.dev315366.app311032.extra.STATE")
                        : action.endsWith("ERROR") ? intent.getStringExtra("com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE")
                        : "position " + intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", -2));
            }
        }, filter);

        Intent bind = new Intent("com.mivorio.dev315366.app311032.audio.action.START", null, app, AudioService.class);
        bind.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);
        controller = Robolectric.buildService(AudioService.class, bind).create();
        // The binder hands back the service object itself, so the tests call its methods directly
        // instead of through intents.
        service = (AudioService) ((ServiceBinder) controller.get().onBind(bind)).getService();
        service.setPlaylist(new PlaylistBuilder(app).setName("Radio48606/radio_playlist_311032_315366_48606")
                .setTracks(app, R.array.Radio48606_track_files, R.array.Radio48606_track_titles,
                        R.array.Radio48606_track_descriptions, R.array.Radio48606_track_types)
                .build());
        service.refreshPlaylist();
    }

    private void start(String action, int trackIndex) {
        Intent intent = new Intent(action, null, app, AudioService.class);
        intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", trackIndex);
        controller.withIntent(intent).startCommand(0, 1);
        // Preparation callbacks and broadcasts are posted to the main looper; without idling, the
        // lists and state read below would be empty or stale.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playPauseResumeAndStop() {
        start(service.getPlayAction(), 0);
        assertEquals(Arrays.asList("Preparing", "Playing", "position 0"), broadcasts);
        assertEquals("Radio 48606 Live", service.getNowPlayingText());
        assertTrue(service.isStreaming());

        broadcasts.clear();
        start(service.getPauseAction(), 0);
        assertEquals("Paused", broadcasts.get(0));
        assertEquals(PlayerState.Paused, service.getPlaylist().getPlayerState());

        // The interstitial's listener resumes the paused item without preparing it again.
        broadcasts.clear();
        Intent resume = new Intent("com.mivorio.dev315366.app311032.audio.action.PLAY_IF_PAUSED", null, app, AudioService.class);
        resume.putExtra("com.mivorio.dev315366.app311032.extra.AUDIO_ITEM", service.getCurrentItem());
        // Start id 2 keeps this command apart from the id 1 used by every call to start.
        controller.withIntent(resume).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Playing", broadcasts.get(0));

        broadcasts.clear();
        start(service.getStopAction(), 0);
        assertEquals(Arrays.asList("Stopped"), broadcasts);
        // A stopped service reports -1 as its position.
        assertEquals(-1, service.getPosition());
    }

    @Test
    public void nextAndTheEndOfATrackFollowTheRepeatMode() {
        service.setRepeatMode(RepeatMode.OFF);
        start(service.getPlayAction(), 1);
        broadcasts.clear();
        start(service.getNextAction(), 0);
        // With repeat OFF and the last of two tracks playing, a manual next broadcasts nothing and
        // keeps index 1.
        assertTrue(broadcasts.isEmpty());
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        // 5 seconds matches the 5000 ms duration registered in setup, so the track ends and, with
        // repeat OFF, playback stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(broadcasts.contains("Stopped"));
        assertTrue(service.isIdle());

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        start(service.getPlayAction(), 1);
        broadcasts.clear();
        // With ALL_TRACKS, next from the last index wraps to 0 and prepares the first track.
        start(service.getNextAction(), 0);
        assertEquals("Preparing", broadcasts.get(0));
        assertEquals("Radio 48606 Live", service.getNowPlayingText());
        assertEquals(0, service.getPlaylist().getCurrentIndex());
    }

    @Test
    public void aDataSourceThePlayerRejectsIsReportedAsAnError() {
        // Setting this data source now throws, so the service broadcasts only its error text,
        // never Preparing, and goes back to idle.
        ShadowMediaPlayer.addException(DataSource.toDataSource(TALK), new IOException("unsupported"));
        start(service.getPlayAction(), 1);
        assertEquals(Arrays.asList("Unable to play Radio 48606 Talk"), broadcasts);
        assertTrue(service.isIdle());
    }
}
