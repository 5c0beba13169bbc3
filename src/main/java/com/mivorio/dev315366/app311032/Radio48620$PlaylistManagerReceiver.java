/*
 * Handles replies from the playlist manager service for the radio activity. A loaded or expanded
 * playlist is read from the manager's static current-playlist slot, given repeat mode OFF and the
 * activity's playlist mode, synced with the audio service, shown in the list and, where the
 * service was idle or on the same playlist, handed to the service. A "not loaded" reply starts an
 * expansion, and an expansion error or a completed expansion hides the refresh spinner. The
 * activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48620$PlaylistManagerReceiver extends BroadcastReceiver {
  	final Radio48620 activity;
  
    
  	public Radio48620$PlaylistManagerReceiver(Radio48620 activity) {
	   super();
	   this.activity = activity;
    }

	@Override
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
        // playingFile is computed before activity.playlist is replaced, so it compares the
        // service's playlist with the playlist the activity showed before this reply. It is true
        // when the service has no playlist yet.
        if("com.mivorio.dev315366.app311032.Radio48620.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Whether the service is idle or already playing this playlist
			boolean playingFile = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
							|| activity.audioService.getPlaylist().isSameAs(activity.playlist));
			// Repeat mode is forced to OFF for every loaded playlist, whatever mode was stored.
			RepeatMode repeatMode = RepeatMode.OFF;
			// Read before activity.playlist is replaced, so the new playlist inherits the shuffle
			// mode of the old one, or the service's, or SEQUENTIAL.
			PlaylistMode shuffleEnabled = activity.getPlaylistMode();
			Playlist newPlaylist = Radio48620_PlaylistManager.getCurrentPlaylist();
        	// A null slot means the manager produced nothing, and the activity keeps its current
        	// playlist unchanged.
        	if(newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleEnabled);
				// Syncing runs before the list redraw so the current index copied from the service
				// is already set when rows are drawn.
				activity.syncPlaylistWithService(activity.playlist);
        		activity.refreshListAdapter(activity.getListView());
				// Saving puts this playlist back into the manager's static slot before the save
				// request starts.
				activity.savePlaylist();
        		// The service only receives the new playlist if it was idle or already on this
        		// playlist, so playback from another playlist is not taken over.
        		if(playingFile) {
					activity.audioService.setPlaylist(activity.playlist);
		        	activity.audioService.refreshPlaylist();
        		}
				activity.updateNowPlaying();
				// Start blinking the time display if audio is paused
				if(activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					activity.startTimeBlink();
				}
        	}
		} else if("com.mivorio.dev315366.app311032.Radio48620.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	// No saved playlist, so expand it now
			activity.expandPlaylist();
		} else if("com.mivorio.dev315366.app311032.Radio48620.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same steps as the loaded case, except that the playlist is not saved here, since
			// expandPlaylist asks the manager to save after expanding, and the now-playing display
			// is not refreshed.
			boolean playingFile = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
							|| activity.audioService.getPlaylist().isSameAs(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode shuffleEnabled = activity.getPlaylistMode();
			Playlist newPlaylist = Radio48620_PlaylistManager.getCurrentPlaylist();
        	if(newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleEnabled);
				activity.syncPlaylistWithService(activity.playlist);
        		activity.refreshListAdapter(activity.getListView());
				if(playingFile) {
					activity.audioService.setPlaylist(activity.playlist);
		        	activity.audioService.refreshPlaylist();
				}
        	}
			// The spinner is hidden even when the slot was empty.
			activity.hideRefreshIndicator();
		} else if(!"com.mivorio.dev315366.app311032.Radio48620.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.mivorio.dev315366.app311032.Radio48620.PlaylistManager.broadcast.ERROR".equals(action)) {
			// PLAYLIST_SAVED matches no branch, so only ERROR broadcasts get here; an ERROR
			// without a status extra is ignored.
			String loaderStatusString = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS");
			if(loaderStatusString != null) {
				// valueOf throws on a status name that is not a PlaylistStatus constant.
				PlaylistStatus playlistManagerStatus = PlaylistStatus.valueOf(loaderStatusString);

				// Only an expansion failure changes the UI; other error statuses are ignored.
				switch(playlistManagerStatus) {
				case ERROR_EXPANDING:
					// Leave playlist in unexpanded state
					activity.hideRefreshIndicator();
					break;
				default:
					break;
				}
			}
        }
    }
}
