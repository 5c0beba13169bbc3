/*
 * Handles the playback service binding for a Radio48638 activity. It stores the service, sets the
 * bound flag and refreshes the playback UI, then reconciles playlists. A service with an empty
 * playlist takes the activity's playlist; if the activity's playlist matches the service's, the
 * activity and its adapter switch to the service's instance. Either way repeat is set to OFF, and
 * a pending initial request then plays track 0.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection7 implements ServiceConnection {
    final Radio48638 radio;

    PlaybackServiceConnection7(final Radio48638 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        // The cast assumes the binder is a ServiceBinder whose service is an AudioService.
        this.radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.radio.serviceBound = true;
        this.radio.updatePlaybackUi();
        // A paused service playing this activity's playlist shows the paused state on connect.
        if ((this.radio.audioService != null) && (this.radio.isPlayingFromThisPlaylist()) && (this.radio.audioService.getState() == PlayerState.Paused)) {
            this.radio.progressTimer.stop();
        }
        if ((this.radio.playlist != null) && (this.radio.audioService != null)) {
            final Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // A null or zero-size service playlist counts as empty, so the activity's list is
            // handed over.
            if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setRepeatMode(RepeatMode.OFF);
            }
            else if (this.radio.playlist.matches(servicePlaylist)) {
                // After this the activity and the service hold the same Playlist object.
                this.radio.playlist = servicePlaylist;
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setRepeatMode(RepeatMode.OFF);
                final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.radio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            // The flag is cleared only after playTrack(0), and only when a playlist exists;
            // without one it stays set for a later connect.
            if (this.radio.initialPlaybackPending) {
                this.radio.playTrack(0);
                this.radio.initialPlaybackPending = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        // Only the flag is cleared; audioService keeps its last reference.
        this.radio.serviceBound = false;
    }
}
