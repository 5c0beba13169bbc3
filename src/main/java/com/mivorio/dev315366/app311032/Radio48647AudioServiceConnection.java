package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connect it stores the service and lines up its playlist with the activity's own.
 */
final class Radio48647AudioServiceConnection implements ServiceConnection {

    final Radio48647 radio;

    Radio48647AudioServiceConnection(Radio48647 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder must be a ServiceBinder; any other binder type throws ClassCastException
        // here.
        radio.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        radio.serviceBound = true;
        // serviceBound is set before the UI refresh, so anything the refresh reads already sees
        // the service as bound.
        radio.updateNowPlayingUi();
        // A paused service that is playing this playlist blinks the time again on reconnect.
        if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlayerState.Paused)
            radio.stopProgressTicker();
        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            // If the service already holds a matching, non-empty playlist, that instance is
            // adopted so that both sides share one object. An empty or null playlist is replaced
            // by the activity's.
            if (playlist != null && playlist.size() != 0) {
                // A non-empty service playlist that does not match is left alone. The service
                // keeps its own list and the activity keeps its own.
                if (radio.playlist.matches(playlist)) {
                    radio.playlist = playlist;
                    radio.audioService.refreshPlaylist();
                    radio.audioService.setRepeatMode(Radio48647.defaultRepeatMode());
                    PlaylistAdapter playlistadapter = (PlaylistAdapter) radio.getListAdapter();
                    if (playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(Radio48647.defaultRepeatMode());
            }
            // A sync requested before the service was bound runs now.
            if (radio.needsSync) {
                radio.refreshListAdapter(radio.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // Only the flag is cleared; audioService still holds its last reference after a
        // disconnect.
        radio.serviceBound = false;
    }
}
