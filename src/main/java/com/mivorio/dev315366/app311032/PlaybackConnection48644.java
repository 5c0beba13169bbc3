/*
 * Binds a Radio48644 to the AudioService. On connect it stores the service, refreshes status and
 * the playback UI, and calls resumePlayback when the service is paused on this screen's playlist.
 * It then reconciles the two playlists. On disconnect only the bound flag is cleared, and the
 * service reference is kept.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnection48644 implements ServiceConnection {
    final Radio48644 radio;

    PlaybackConnection48644(Radio48644 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name,
            IBinder service) {
        // Throws ClassCastException if the binder is not a ServiceBinder.
        this.radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.radio.serviceBound = true;
        Radio48644.refreshStatus();
        this.radio.updatePlaybackUi();
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlayerState.Paused) {
            Radio48644.resumePlayback(this.radio);
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist playlist = this.radio.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by the screen's playlist. A
            // non-empty one that does not match is left alone, and the screen keeps its own.
            if (playlist == null || playlist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setRepeatMode(Radio48644.getPlaylistKey());
            } else {
                if (this.radio.playlist.matches(playlist)) {
                    // After this assignment the screen, the service and the adapter all hold the
                    // same Playlist instance.
                    this.radio.playlist = playlist;
                    this.radio.audioService.refreshPlaylist();
                    this.radio.audioService.setRepeatMode(Radio48644.getPlaylistKey());
                    Radio48644.getPlaylistKey();
                    PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            }
            Radio48644.getPlaylistKey();
            // The list offset and playlist state are restored only when pendingSync is set, and
            // only on this path, where both the playlist and the service are non-null.
            if (this.radio.pendingSync) {
                Radio48644.restoreListOffset(this.radio);
                Radio48644.restorePlaylistState(this.radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.serviceBound = false;
    }

}
