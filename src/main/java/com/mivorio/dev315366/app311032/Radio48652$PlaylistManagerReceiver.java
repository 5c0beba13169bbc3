/*
 * Reacts to broadcasts from Radio48652_PlaylistManager on behalf of the Radio48652 activity. When
 * a load or an expansion finishes, it takes the playlist from the manager's static
 * getLoadedPlaylist slot, forces repeat off, applies the activity's shuffle mode, installs it as
 * the activity's playlist, syncs it into the audio service and redraws the list; a finished load
 * also saves the file again and refreshes the playback controls. A failed load starts an expansion
 * instead, and an expansion error only hides the refresh spinner.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48652$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio48652 activity;
    
    public Radio48652$PlaylistManagerReceiver(final Radio48652 activity) {
        this.activity = activity;
    }
    
    @Override public void onReceive(final Context context, final Intent intent) {
        
        String action = intent.getAction();
        
        if ("com.mivorio.dev315366.app311032.Radio48652.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it compares the service's playlist
            // with the one shown until now; true when the service holds none or holds that same
            // playlist.
            final boolean shouldStartAudioService = (activity.audioService != null)
                    && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSameAs(activity.playlist));
            final RepeatMode repeatMode = RepeatMode.OFF;
            final PlaylistMode playlistMode = activity.getPlaylistMode();
            final Playlist loadedPlaylist = Radio48652_PlaylistManager.getLoadedPlaylist();
            // A null slot leaves the current playlist and list unchanged.
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListView(activity.getListView());
                activity.savePlaylist();
                // The service playlist is set and refreshed again after syncServicePlaylist,
                // because that method can return early without handing the playlist over.
                if (shouldStartAudioService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                
                activity.updatePlaybackUi();
                if ((activity.audioService != null) && activity.isPlayingThisPlaylist()) {
                    final PlayerState state = activity.audioService.getState();
                    if (state == PlayerState.Paused) {
                        activity.startTicker();
                    }
                }
            }
        } else if ("com.mivorio.dev315366.app311032.Radio48652.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be used, so the playlist is rebuilt through the manager, and
            // the spinner shows until PLAYLIST_EXPANDED or ERROR arrives.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev315366.app311032.Radio48652.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as PLAYLIST_LOADED, minus savePlaylist and updatePlaybackUi; the expand
            // intent already carries SAVE_AFTER_EXPANDING.
            final boolean shouldStartAudioService = (activity.audioService != null)
                            && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSameAs(activity.playlist));
            final RepeatMode repeatMode = RepeatMode.OFF;
            final PlaylistMode playlistMode = activity.getPlaylistMode();
            final Playlist expandedPlaylist = Radio48652_PlaylistManager.getLoadedPlaylist();
            if (expandedPlaylist != null) {
                activity.playlist = expandedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListView(activity.getListView());
                if (shouldStartAudioService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }
            // The spinner is hidden even when no expanded playlist came back.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev315366.app311032.Radio48652.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // nothing to do once the playlist is saved
        } else if ("com.mivorio.dev315366.app311032.Radio48652.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String status = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS");
            if (status != null) {
                // Enum.valueOf throws IllegalArgumentException on an unknown status name; only
                // ERROR_EXPANDING has an effect.
                final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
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
