/*
 * Binds a Radio48645 to the AudioService. On connect it stores the service, refreshes status and
 * the playback UI, and calls resumePlayback when the service is paused on this screen's playlist.
 * Next, an empty service playlist is filled from the screen, while a matching one is adopted by
 * the screen and its adapter. Disconnecting clears only serviceBound.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnection48645 implements ServiceConnection {
    final Radio48645 radio;

    PlaybackConnection48645(Radio48645 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // A binder of any type other than ServiceBinder makes this cast throw.
        this.radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.radio.serviceBound = true;
        Radio48645.refreshStatus();
        this.radio.updatePlaybackUi();
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlayerState.Paused) {
            Radio48645.resumePlayback(this.radio);
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist playlist = this.radio.audioService.getPlaylist();
            // When the service's playlist is null or empty, the screen's playlist is pushed to it.
            // A non-matching, non-empty one is kept, and the screen keeps its own.
            if (playlist == null || playlist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setRepeatMode(Radio48645.getPlaylistKey());
            } else {
                if (this.radio.playlist.matches(playlist)) {
                    // Screen, service and adapter then share one Playlist object.
                    this.radio.playlist = playlist;
                    this.radio.audioService.refreshPlaylist();
                    this.radio.audioService.setRepeatMode(Radio48645.getPlaylistKey());
                    Radio48645.getPlaylistKey();
                    PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            }
            Radio48645.getPlaylistKey();
            // Restoring the offset and state happens only when needsListRefresh is set, and only
            // when both the playlist and the service exist.
            if (this.radio.needsListRefresh) {
                Radio48645.restoreListOffset(this.radio);
                Radio48645.restorePlaylistState(this.radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.serviceBound = false;
    }

}
