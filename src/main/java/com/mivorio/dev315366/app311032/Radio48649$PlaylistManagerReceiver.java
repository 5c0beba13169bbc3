/*
 * Applies the playlist manager's results to Radio48649. A loaded or expanded playlist is taken
 * from the manager's static current playlist, given the activity's repeat and playlist modes,
 * passed to the audio service and shown in the list. A loaded one is also saved back and the
 * playback display is refreshed. A "not loaded" result starts an expansion from the resource
 * arrays, and an expansion error hides the refresh spinner.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48649$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio48649 activity;

    public Radio48649$PlaylistManagerReceiver(Radio48649 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {

        String action = intent.getAction();
        if ("com.mivorio.dev315366.app311032.Radio48649.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided before activity.playlist is replaced, because the test compares the
            // service's playlist with the old one: the service is updated when it has no playlist
            // or is holding this screen's playlist.
            boolean updateService = false;
            if (this.activity.audioService != null &&
                    (this.activity.audioService.getPlaylist() == null
                            || this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist))) {
                updateService = true;
            }
            // Read before the swap on purpose: getPlaylistMode reads activity.playlist, so the
            // mode of the old playlist, such as SHUFFLE, carries over to the new one.
            // getRepeatMode returns OFF, so the new playlist starts with repeat off.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode mode = this.activity.getPlaylistMode();
            Playlist playlist = Radio48649_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(mode);
                this.activity.updateServicePlaylist(this.activity.playlist);
                this.activity.updateList(this.activity.getListView());
                // Writes the freshly loaded playlist, with its new modes, back to the playlist
                // file through the manager.
                this.activity.savePlaylist();
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }
                this.activity.refreshPlaybackUi();
                // If the service is paused on this playlist, the progress timer is stopped so that
                // the display matches a paused-state broadcast.
                if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist()) {
                    if (this.activity.audioService.getState() == PlayerState.Paused) {
                        if (this.activity.controlsHelper != null) {
                            this.activity.controlsHelper.stop();
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev315366.app311032.Radio48649.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Nothing could be loaded, so the playlist is rebuilt from the resource arrays; its
            // result comes back as PLAYLIST_EXPANDED.
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev315366.app311032.Radio48649.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean updateService = false;
            if (this.activity.audioService != null &&
                    (this.activity.audioService.getPlaylist() == null
                            || this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist))) {
                updateService = true;
            }
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode mode = this.activity.getPlaylistMode();
            Playlist playlist = Radio48649_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(mode);
                this.activity.updateServicePlaylist(this.activity.playlist);
                this.activity.updateList(this.activity.getListView());
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }
            }
            // Hidden even when the manager has no current playlist, so the spinner started by
            // expandPlaylist always ends on this broadcast.
            this.activity.hideRefreshProgress();
        } else if (!"com.mivorio.dev315366.app311032.Radio48649.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev315366.app311032.Radio48649.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws on a name that is not a PlaylistStatus constant. Only
                // ERROR_EXPANDING is acted on, by hiding the spinner that the expansion showed.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
