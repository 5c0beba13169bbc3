/*
 * Handles the playlist manager service's broadcasts for a Radio48607 screen. LOADED and EXPANDED
 * adopt the playlist that Radio48607_PlaylistManager holds statically, give it repeat OFF and the
 * screen's shuffle mode, sync it with the audio service and redraw the list. NOT_LOADED asks for
 * an expansion, and an ERROR whose status is ERROR_EXPANDING clears the spinner.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48607$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio48607 radioActivity;

    public Radio48607$PlaylistManagerReceiver(Radio48607 m) {
        radioActivity = m;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean hasPlaylist = false;
        if ("com.mivorio.dev315366.app311032.Radio48607.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the playlist field is replaced: true when the service has no
            // playlist yet or holds the screen's current one, which decides whether the service is
            // handed the new playlist below.
            hasPlaylist = radioActivity.audioService != null && (radioActivity.audioService.getPlaylist() == null ||
                    radioActivity.audioService.getPlaylist().matches(radioActivity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            // Read before the assignment below, so the mode comes from the outgoing playlist, else
            // the service, else SEQUENTIAL.
            PlaylistMode playlistMode = radioActivity.getPlaylistMode();
            Playlist servicePlaylist = Radio48607_PlaylistManager.getCurrentPlaylist();
            if (servicePlaylist != null) {
                radioActivity.playlist = servicePlaylist;
                radioActivity.playlist.setRepeatMode(repeatMode);
                radioActivity.playlist.setPlaylistMode(playlistMode);
                // syncPlaylist sees the new playlist already stored in radioActivity.playlist, so
                // its match test compares the service's playlist with the new one.
                Radio48607.syncPlaylist(radioActivity, radioActivity.playlist);
                Radio48607.showPlaylist(radioActivity, radioActivity.getListView());
                // Only the LOADED branch saves here; an expansion passes SAVE_AFTER_EXPANDING to
                // the manager from expandPlaylist instead.
                radioActivity.savePlaylist();
                if (hasPlaylist) {
                    radioActivity.audioService.setPlaylist(radioActivity.playlist);
                    radioActivity.audioService.refreshPlaylist();
                }
                radioActivity.updatePlaybackUi();
                // A service that is already paused gets the same timer call that a Paused
                // broadcast would cause.
                if (radioActivity.audioService != null && radioActivity.isPlaylistActive()) {
                    if (radioActivity.audioService.getState() == PlayerState.Paused) {
                        Radio48607.startProgressBlink(radioActivity);
                    }
                }
            }
        } else if ("com.mivorio.dev315366.app311032.Radio48607.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

            // NOT_LOADED switches to a full expansion, which starts an EXPAND request and shows
            // the spinner.
            radioActivity.expandPlaylist();

        } else if ("com.mivorio.dev315366.app311032.Radio48607.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            hasPlaylist = radioActivity.audioService != null && (radioActivity.audioService.getPlaylist() == null ||
                    radioActivity.audioService.getPlaylist().matches(radioActivity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radioActivity.getPlaylistMode();
            Playlist servicePlaylist = Radio48607_PlaylistManager.getCurrentPlaylist();
            if (servicePlaylist != null) {
                radioActivity.playlist = servicePlaylist;
                radioActivity.playlist.setRepeatMode(repeatMode);
                radioActivity.playlist.setPlaylistMode(playlistMode);
                Radio48607.syncPlaylist(radioActivity, radioActivity.playlist);
                Radio48607.showPlaylist(radioActivity, radioActivity.getListView());
                if (hasPlaylist) {
                    radioActivity.audioService.setPlaylist(radioActivity.playlist);
                    radioActivity.audioService.refreshPlaylist();
                }
            }
            // Runs even when the manager holds no playlist, so the spinner shown by expandPlaylist
            // is cleared on every EXPANDED broadcast.
            radioActivity.hideProgressIndicator();
        } else if (!"com.mivorio.dev315366.app311032.Radio48607.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev315366.app311032.Radio48607.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS");
            // A missing status is ignored, and valueOf throws on a name that is not a
            // PlaylistStatus constant. Every status except ERROR_EXPANDING returns without action.
            if (statusString == null) return;
            PlaylistStatus status = PlaylistStatus.valueOf(statusString);
            switch (status) {
                case ERROR_EXPANDING:
                    radioActivity.hideProgressIndicator();
                    break;
                default:
                    return;
            }

        }
    }
}
