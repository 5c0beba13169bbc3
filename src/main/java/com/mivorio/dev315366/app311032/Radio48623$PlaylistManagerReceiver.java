package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for intents from the playlist manager service
 */
public class Radio48623$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio48623 activity;

    public Radio48623$PlaylistManagerReceiver(Radio48623 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app311032.Radio48623.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Read before activity.playlist is replaced, because wasPlaying compares against the
            // old playlist.
            final Playlist previousPlaylist = activity.audioService == null? null : activity.audioService.getPlaylist();
            // wasPlaying holds when the service has no playlist or has this one; only then is the
            // new playlist handed back to the player.
            boolean wasPlaying = activity.audioService != null
                    && (previousPlaylist == null || previousPlaylist.isSameAs(activity.playlist)); 
            // Repeat is always forced off for a newly loaded playlist, while the playlist mode is
            // kept from the activity.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            final Playlist updatedPlaylist = Radio48623_PlaylistManager.getCurrentPlaylist();
            // A null result leaves the activity's playlist, the list and the player untouched.
            if (updatedPlaylist != null) {
                activity.playlist = updatedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                // Runs after activity.playlist is replaced, so inside syncPlaylist
                // activity.playlist and newPlaylist are the same object.
                syncPlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                // A loaded playlist is saved again right away.
                activity.savePlaylist();
                if (wasPlaying) {
                    // syncPlaylist already calls setPlaylist and refreshPlaylist whenever a
                    // service exists. This runs them again when wasPlaying holds.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                activity.updateNowPlaying();
                if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
                    // A paused player on this playlist gets its ticker stopped, as the Paused
                    // broadcast does.
                    if (activity.positionTicker != null) activity.positionTicker.stop();
                }
            }
        } else if ("com.mivorio.dev315366.app311032.Radio48623.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Couldn't load a saved playlist, so try expanding it
            activity.expandPlaylist();
        } else if ("com.mivorio.dev315366.app311032.Radio48623.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            final Playlist previousPlaylist = activity.audioService == null? null : activity.audioService.getPlaylist();
            boolean wasPlaying = activity.audioService != null
                    && (previousPlaylist == null || previousPlaylist.isSameAs(activity.playlist)); 
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            final Playlist updatedPlaylist = Radio48623_PlaylistManager.getCurrentPlaylist();
            if (updatedPlaylist != null) {
                activity.playlist = updatedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                syncPlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                if (wasPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }
            // The progress indicator is hidden even when no expanded playlist came back.
            activity.hideProgressIndicator();
        } else if ("com.mivorio.dev315366.app311032.Radio48623.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Do nothing
        } else if ("com.mivorio.dev315366.app311032.Radio48623.PlaylistManager.broadcast.ERROR".equals(action)) {
            // A missing status is ignored, and the progress indicator stays as it is.
            String status = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws if the status is not a PlaylistStatus name. Only ERROR_EXPANDING
                // clears the progress indicator.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                case ERROR_EXPANDING:
                    activity.hideProgressIndicator();
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Moves the new playlist's pointer to the track the player is on, so replacing the playlist
     * does not change the shown track. If the player holds another playlist, that playlist is left
     * alone.
     */
    private void syncPlaylist(Playlist newPlaylist) {
        // Without a service or a new playlist nothing happens, not even the hand-over below.
        if (activity.audioService != null && newPlaylist != null) {
            Playlist existingPlaylist = activity.audioService.getPlaylist(); 
            if (existingPlaylist != null) {
                Playlist.checkState();
                // Only move the track pointer when the player holds a different playlist
                if (!existingPlaylist.matches(activity.playlist)) {
                    if (!existingPlaylist.isSameAs(newPlaylist)) {
                        // Returns before setPlaylist, so a player on an unrelated playlist keeps
                        // it.
                        return;
                    }
                    // Find the currently playing track in the new playlist
                    // so the new playlist will stay in sync
                    int playingTrackIndex = existingPlaylist.getCurrentIndex();
                    // A stored index is trusted only if it still points at the playing item.
                    // Otherwise the track is looked up by item, then by URI.
                    if (playingTrackIndex == -1 || !AudioItem.isSame(existingPlaylist.getItem(playingTrackIndex), activity.audioService.getCurrentItem())) {
                        // Looked up by item first, then by URI. The index stays -1 when neither
                        // finds it or nothing is playing.
                        AudioItem playingTrack = activity.audioService.getCurrentItem();
                        if (playingTrack != null) {
                            playingTrackIndex = newPlaylist.indexOf(playingTrack);
                            if (playingTrackIndex == -1) {
                                playingTrackIndex = newPlaylist.indexOfUri(playingTrack.getUri());
                            }
                        } else {
                            playingTrackIndex = -1;
                        }
                    }
                    // An index not valid in the new playlist, including -1, leaves its pointer
                    // where it was.
                    if (newPlaylist.isValidIndex(playingTrackIndex)) {
                        newPlaylist.setCurrentIndex(playingTrackIndex);
                    }
                }
                // The player state is copied even when the pointer was not moved.
                newPlaylist.setPlayerState(activity.audioService.getState());
            }
            // Also reached when the player had no playlist, which then receives the new one.
            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.refreshPlaylist();
        }
    }
}
