package com.mivorio.dev315366.app311032;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the service as a station starts it and returns the broadcasts it ends with. */
    private List<String> setRingtone(Playlist playlist, int ringtoneType) {
        final List<String> broadcasts = new ArrayList<String>();
        // An intent is delivered only if the filter holds every category the intent carries, so
        // the default category is added here.
        IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET");
        filter.addAction("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the last part of the action is kept: RINGTONE_SET or ERROR.
                broadcasts.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
            }
        }, filter);
        Intent intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM", playlist.getItem(0));
        intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
        intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
        // handleIntent runs the service on the test thread; idling the main looper then delivers
        // its broadcasts to the receiver.
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        return broadcasts;
    }

    @Test
    public void anAssetBecomesTheNotificationSound() {
        Playlist playlist = new PlaylistBuilder(app).setName("Radio48605/radio_playlist_311032_315366_48605")
                .setTracks(app, R.array.Radio48605_track_files, R.array.Radio48605_track_titles,
                        R.array.Radio48605_track_descriptions, R.array.Radio48605_track_types)
                .build();
        // The string form of the list requires exactly one broadcast, RINGTONE_SET.
        assertEquals("[RINGTONE_SET]", setRingtone(playlist, RingtoneManager.TYPE_NOTIFICATION).toString());

        // The setting holds the content URI of the MediaStore row made for the copied sound.
        String sound = Settings.System.getString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND);
        Cursor row = app.getContentResolver().query(Uri.parse(sound),
                new String[] { MediaStore.MediaColumns.DATA, MediaStore.Audio.AudioColumns.IS_NOTIFICATION }, null, null, null);
        assertTrue(row.moveToFirst());
        File file = new File(row.getString(0));
        // MediaStore picks the file's name in the shared notifications folder.
        assertEquals(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_NOTIFICATIONS), file.getParentFile());
        // The first item is a.wav, and the copy must hold all 124 bytes of it.
        assertEquals(124, file.length());
        // A notification sound is flagged in its row with IS_NOTIFICATION set to 1.
        assertEquals(1, row.getInt(1));
        row.close();
    }

    @Test
    public void anItemWhoseUriCannotBeReadEndsWithError() {
        // The file is never created, so reading this file URI fails.
        String missing = new File(app.getCacheDir(), "missing.mp3").toURI().toString();
        Playlist playlist = new PlaylistBuilder("Radio48607/radio_playlist_311032_315366_48607", "Radio48607")
                .addTracks(new String[] { missing }, new String[] { "Missing" }, new String[] { "" }, new String[] { "file" })
                .build();
        // The ringtone type does not matter here: a read failure ends with one ERROR and no
        // RINGTONE_SET.
        assertEquals("[ERROR]", setRingtone(playlist, RingtoneManager.TYPE_ALARM).toString());
    }
}
