package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connect it stores the service and lines up its playlist with the activity's own.
 */
final class AudioServiceConnection5 implements ServiceConnection {

    final Radio48614 radio;

    AudioServiceConnection5(Radio48614 radio48614) {
        radio = radio48614;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname,
                                         IBinder ibinder) {
        radio.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        radio.serviceBound = true;
        radio.refreshNowPlaying();
        if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
            // The timer may not exist yet. A paused player then just leaves it absent.
            if (radio.progressTimer != null)
                radio.progressTimer.stop();
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            // A matching, non-empty service playlist is adopted; an empty or null one is replaced
            // by the activity's.
            if (playlist != null && playlist.size() != 0) {
                if (radio.playlist.matches(playlist)) {
                    radio.playlist = playlist;
                    radio.audioService.refreshPlaylist();
                    // Set after refreshPlaylist, so both the service and its playlist end up with
                    // repeat OFF.
                    radio.audioService.setRepeatMode(RepeatMode.OFF);
                    PlaylistAdapter playlistadapter = (PlaylistAdapter) radio.getListAdapter();
                    if (playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
            }
            // The first track starts only now that the service is bound. Clearing the flag keeps a
            // reconnect from starting it again.
            if (radio.needsListRefresh) {
                radio.playTrackAt(0);
                radio.needsListRefresh = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // audioService keeps the old reference. Only serviceBound changes.
        radio.serviceBound = false;
    }
}
