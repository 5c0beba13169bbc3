/*
 * Applies Radio48647_PlaylistManager results to the activity. LOADED and EXPANDED both take the
 * manager's current playlist, give it the default repeat mode and the current playlist mode, pass
 * it to the service, and rebuild the list; only LOADED also asks for a save. NOT_LOADED starts an
 * expansion, and its EXPANDED broadcast comes back to this receiver. An ERROR whose status is
 * ERROR_EXPANDING hides the refresh progress.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48647$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The activity whose playlist, service and views are updated; set by the constructor.
     */
    final Radio48647 activity;

    public Radio48647$PlaylistManagerReceiver(Radio48647 act) {
        activity = act;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean restartPlayback = true;
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app311032.Radio48647.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // The service is not re-pointed when it is missing or already holds a different
            // playlist. For example, a null service playlist keeps restartPlayback true, while one
            // that fails isSameAs sets it false.
            if (activity.audioService == null || (activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSameAs(activity.playlist))) {
                restartPlayback = false;
            }
            RepeatMode repeatMode = Radio48647.defaultRepeatMode();
            // Read before the swap below, so the shuffle setting of the old playlist, or of the
            // service, carries over to the loaded one.
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist loaded = Radio48647_PlaylistManager.getCurrentPlaylist();
            // A null result leaves the old playlist and list untouched.
            if (loaded != null) {
                activity.playlist = loaded;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncPlaylistWithService(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                activity.savePlaylist();
                // restartPlayback can only still be true when audioService was non-null at the
                // check above.
                if (restartPlayback) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                Radio48647.usesSeekBar();
                Radio48647.showsElapsedTime();
                activity.updateNowPlayingUi();
                // updateNowPlayingUi does not stop the ticker, so a paused service needs it
                // stopped here.
                if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
                    activity.stopProgressTicker();
                }
                Radio48647.usesAudioCache();
            }
        } else if ("com.mivorio.dev315366.app311032.Radio48647.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            activity.expandPlaylist();
        } else if ("com.mivorio.dev315366.app311032.Radio48647.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same restart rule as for LOADED.
            if (activity.audioService == null || (activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSameAs(activity.playlist))) {
                restartPlayback = false;
            }
            RepeatMode repeatMode = Radio48647.defaultRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist expanded = Radio48647_PlaylistManager.getCurrentPlaylist();
            if (expanded != null) {
                activity.playlist = expanded;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncPlaylistWithService(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                if (restartPlayback) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                Radio48647.usesAudioCache();
            }
            // Runs whether or not an expanded playlist was returned, so the spinner always clears.
            activity.hideRefreshProgress();
        } else if (!"com.mivorio.dev315366.app311032.Radio48647.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev315366.app311032.Radio48647.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS");
            if (status != null) {
                // Enum valueOf throws IllegalArgumentException if the status string names no
                // PlaylistStatus.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
