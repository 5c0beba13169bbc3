package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio service and brings the playlists on both sides into step.
 */
final class PlaybackServiceConnectionV3 implements ServiceConnection {
    final Radio48634 radio;

    PlaybackServiceConnectionV3(Radio48634 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceConnected = true;
        Radio48634.access$3700();

        radio.updateNowPlaying();

        // Only a pause of this activity's own playlist calls access$6300.
        if (radio.audioService != null && radio.isServicePlayingPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
            Radio48634.access$6300(radio);
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // If the items match, the service's instance is taken so both sides share it. If
                // they differ, nothing is replaced.
                if (radio.playlist.hasSameItems(servicePlaylist)) {
                    radio.playlist = servicePlaylist;
                    radio.audioService.refreshPlaylist();
                    radio.audioService.configure(Radio48634.access$4400());

                    Radio48634.access$4400();
                    PlaylistAdapter listAdapter = (PlaylistAdapter) radio.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // An empty or missing service playlist is given this activity's playlist.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.configure(Radio48634.access$4400());
            }

            Radio48634.access$4400();
            // Delayed sync work runs only once both the service and the playlist are present.
            if (radio.needsSync) {
                Radio48634.access$6900(radio);
                Radio48634.access$7000(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // audioService is not set to null here, so other code still holds the last reference.
        radio.serviceConnected = false;
    }
}
