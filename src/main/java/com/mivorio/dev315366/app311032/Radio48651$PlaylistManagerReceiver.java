package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reacts to playlist manager results. Loaded or expanded playlists are adopted, a failed load
 * triggers an expansion, and an expansion error stops the refresh spinner.
 */
final class Radio48651$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Set once by the constructor. The receiver is registered in onStart and unregistered in
     * onStop, so it only reads and replaces the activity's fields between those two callbacks.
     */
    final Radio48651 activity;

    public Radio48651$PlaylistManagerReceiver(Radio48651 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The flag is reset for every broadcast. Each branch clears it when the service must not
        // be handed the new playlist: when no service is bound, or when the service is playing
        // some other list.
        boolean restoringCurrentPlaylist = true;
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app311032.Radio48651.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            // Decides from the old playlist whether the service should be handed the new one. That
            // decision must be made before activity.playlist is replaced below.
            if (activity.audioService == null
                    || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
                restoringCurrentPlaylist = false;
            }
            // Both values are read before activity.playlist is replaced. The mode therefore comes
            // from the old playlist, else the service, else SEQUENTIAL, and the repeat mode always
            // starts at OFF, whatever the loaded file held.
            RepeatMode repeatMode = Radio48651.getDefaultRepeatMode();
            PlaylistMode mode = activity.getPlaylistMode();
            Playlist loadedPlaylist = Radio48651_PlaylistManager.getLoadedPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(mode);
                Radio48651.syncWithService(activity, activity.playlist);
                Radio48651.refreshList(activity, activity.getListView());
                // Only the loaded path saves here. The expanded path instead asks the manager to
                // save through the SAVE_AFTER_EXPANDING extra.
                activity.savePlaylist();
                if (restoringCurrentPlaylist) {
                    // With no service, restoringCurrentPlaylist is already false, so audioService
                    // is non-null on this path.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                Radio48651.isSeekEnabled();
                Radio48651.isTimeDisplayEnabled();
                activity.updateNowPlaying();
                // Runs after updateNowPlaying has refreshed the text. The timer is stopped only
                // when the paused playlist is this activity's own.
                if (activity.audioService != null
                        && activity.isPlayingHere()
                        && activity.audioService
                        .getState() == PlayerState.Paused) {
                    Radio48651.stopTimer(activity);
                }
                Radio48651.isCachingEnabled();
            }
        } else if ("com.mivorio.dev315366.app311032.Radio48651.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // With no saved playlist to load, the activity rebuilds one from the resources.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev315366.app311032.Radio48651.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // This is the same decision as for PLAYLIST_LOADED. It is made against the playlist
            // the activity holds before the expanded one replaces it.
            if (activity.audioService == null
                    || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
                restoringCurrentPlaylist = false;
            }
            RepeatMode repeatMode = Radio48651.getDefaultRepeatMode();
            PlaylistMode mode = activity.getPlaylistMode();
            // Expansion hands its result back through the same static slot that loading uses.
            Playlist expandedPlaylist = Radio48651_PlaylistManager.getLoadedPlaylist();
            if (expandedPlaylist != null) {
                activity.playlist = expandedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(mode);
                Radio48651.syncWithService(activity, activity.playlist);
                Radio48651.refreshList(activity, activity.getListView());
                if (restoringCurrentPlaylist) {
                    // This line is reached only with a bound service, because a null audioService
                    // clears restoringCurrentPlaylist above.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                Radio48651.isCachingEnabled();
            }
            // The spinner started by expandPlaylist is hidden even when no playlist came back.
            activity.hideRefreshProgress();
        } else if (!"com.mivorio.dev315366.app311032.Radio48651.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)
                && "com.mivorio.dev315366.app311032.Radio48651.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only the ERROR action reaches this branch. PLAYLIST_SAVED matches none of the
            // branches and changes nothing.
            String statusText = intent
                    .getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // valueOf throws if the status is not a PlaylistStatus name.
                PlaylistStatus status = PlaylistStatus
                        .valueOf(statusText);
                // Only ERROR_EXPANDING has an effect, and it stops the spinner. Every other status
                // is ignored.
                switch (status) {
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
