/*
 * Handles the binding to the audio service for Radio48615. On connect it stores the service, marks
 * it bound and refreshes the playback UI, then brings the activity's playlist and the service's
 * playlist together. When the service holds a non-empty playlist that matches, the activity takes
 * over the service's instance. When the service holds none, the activity's playlist is handed to
 * it. After either step, a pending needsListRefresh starts track 0.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection48615 implements ServiceConnection {

    final Radio48615 radio;

    AudioServiceConnection48615(Radio48615 radio48615) {
        radio = radio48615;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname,
                                         IBinder ibinder) {
        // The binder must be a ServiceBinder; any other binder type throws ClassCastException
        // here.
        radio.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        radio.serviceBound = true;
        radio.updatePlaybackUi();
        // A paused service that is playing this playlist gets the blinking time back on reconnect.
        if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
            if (radio.progressTicker != null)
                radio.progressTicker.stop();
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                // A non-matching service playlist is left alone: neither side is replaced, and the
                // repeat mode is not touched.
                if (radio.playlist.matches(playlist)) {
                    radio.playlist = playlist;
                    radio.audioService.refreshPlaylist();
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
            // A refresh marked before the service was bound starts the first track.
            if (radio.needsListRefresh) {
                radio.playTrack(0);
                radio.needsListRefresh = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // Only the flag is cleared; audioService keeps its last reference.
        radio.serviceBound = false;
    }
}
