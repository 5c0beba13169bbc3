/*
 * Connects Radio48642 to the playback service and brings the activity and the service into line.
 * On connect it stores the service, refreshes the timers and playback UI, and resumes a paused
 * player that holds this activity's playlist. It then adopts the service's matching playlist, or
 * hands the activity's playlist to an empty service, and finally runs any pending restore. On
 * disconnect only the bound flag is cleared.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection
    implements ServiceConnection
{

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        Radio48642.updateTimers();
        radio.updatePlaybackUi();
        // A player is resumed only when it is paused and playing this activity's playlist.
        if(radio.audioService != null && radio.isPlayingCurrentPlaylist() && radio.audioService.getState() == PlayerState.Paused)
            Radio48642.resumePlayback(radio);
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            PlaylistAdapter playlistadapter;
            // A null or empty service playlist is replaced by the activity's playlist. A non-empty
            // one that does not match is left alone, and the activity keeps its own.
            if(playlist != null && playlist.size() != 0)
            {
                // Adopt the service's playlist when it matches the one shown here
                if(radio.playlist.matches(playlist))
                {
                    // From here on the activity and the service refer to the same Playlist object.
                    radio.playlist = playlist;
                    radio.audioService.refreshPlaylist();
                    AudioService audioservice2 = radio.audioService;
                    audioservice2.setRepeatMode(Radio48642.getPlaybackMode());
                    Radio48642.getPlaybackMode();
                    playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                AudioService audioservice = radio.audioService;
                audioservice.setRepeatMode(Radio48642.getPlaybackMode());
            }
            Radio48642.getPlaybackMode();
            // A pending restore runs only after the playlist is settled: restorePending first,
            // then restoreStartup.
            if(radio.pendingRestore)
            {
                Radio48642.restorePending(radio);
                Radio48642.restoreStartup(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceBound = false;
    }

    final Radio48642 radio;

    PlaybackServiceConnection(Radio48642 radio48642)
    {
        radio = radio48642;
    }
}
