/*
 * Applies the playlist manager's results to the Radio48625 activity. A loaded or expanded playlist
 * is taken from the manager's static current playlist and given the activity's repeat and shuffle
 * settings. It is then handed to the audio service when that service was using the activity's
 * playlist, and shown in the list. A failed load triggers expansion, and an expansion error stops
 * the refresh spinner.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48625$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio48625 activity;

	public Radio48625$PlaylistManagerReceiver(Radio48625 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
	    if ("com.mivorio.dev315366.app311032.Radio48625.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

	        // Must be done before acquiring latest playlist, since this resets the playlist
	        boolean wasPlayingPlaylist = activity.audioService != null
	        		&& (activity.audioService.getPlaylist() == null
	        			|| activity.audioService.getPlaylist().matches(activity.playlist));

	        // Repeat is always reset to OFF for a loaded playlist, while the shuffle mode keeps
	        // the activity's current choice.
	        RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playMode = activity.getPlaylistMode();
	        Playlist existingPlaylist = Radio48625_PlaylistManager.getCurrentPlaylist();
	        if (existingPlaylist != null) {
	        	// The manager's static current playlist replaces the activity's; when it is null,
	        	// nothing in the activity changes.
	        	activity.playlist = existingPlaylist;
	        	activity.playlist.setRepeatMode(repeatMode);
		        activity.playlist.setPlaylistMode(playMode);
		        // Playback position and state move over from the service's playlist before the
		        // list is redrawn.
		        activity.transferPlaybackState(activity.playlist);
		        activity.updatePlaylistView(activity.getListView());
		        // Only the loaded branch saves here; the expand request already asks the manager
		        // to save after expanding.
		        activity.savePlaylist();
		        // wasPlayingPlaylist is also true when the service had no playlist, so in that
		        // case the service receives this one too.
		        if (wasPlayingPlaylist) {
		        	activity.audioService.setPlaylist(activity.playlist);
		        	activity.audioService.refreshPlaylist();
		        }
		        activity.refreshPlaybackUi();
				// A paused service keeps the timer stopped after the UI refresh.
				if (activity.audioService != null && activity.isPlayingThisPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
				    activity.stopProgressTimer();
				}
	        }
	    }
	    else if ("com.mivorio.dev315366.app311032.Radio48625.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A failed load falls back to building the playlist from the track resource arrays.
            activity.expandPlaylist();
	    }
	    else if ("com.mivorio.dev315366.app311032.Radio48625.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

	        // Must be done before acquiring latest playlist, since this resets the playlist
	        boolean wasPlayingPlaylist = activity.audioService != null
	        		&& (activity.audioService.getPlaylist() == null
	        			|| activity.audioService.getPlaylist().matches(activity.playlist));

	        RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playMode = activity.getPlaylistMode();
	        Playlist existingPlaylist = Radio48625_PlaylistManager.getCurrentPlaylist();
	        if (existingPlaylist != null) {
	        	activity.playlist = existingPlaylist;
	        	activity.playlist.setRepeatMode(repeatMode);
		        activity.playlist.setPlaylistMode(playMode);
		        activity.transferPlaybackState(activity.playlist);
		        activity.updatePlaylistView(activity.getListView());
		        if (wasPlayingPlaylist) {
		        	activity.audioService.setPlaylist(activity.playlist);
		        	activity.audioService.refreshPlaylist();
		        }
	        }
	        // The spinner is hidden even when no expanded playlist is available.
	        activity.hideRefreshProgress();
	    }
	    else if (!"com.mivorio.dev315366.app311032.Radio48625.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
	    		&& "com.mivorio.dev315366.app311032.Radio48625.PlaylistManager.broadcast.ERROR".equals(action)) {
	    	String statusStr = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS");
	    	if (statusStr != null) {
	    		// valueOf throws for a status string that is not a PlaylistStatus name; of the
	    		// valid statuses, only ERROR_EXPANDING hides the spinner.
	    		PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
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
