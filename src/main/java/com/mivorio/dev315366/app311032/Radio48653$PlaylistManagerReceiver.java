/*
 * Reacts to Radio48653_PlaylistManager broadcasts for the owning activity. A loaded or expanded
 * playlist is read from the manager's static current playlist, given repeat mode OFF and the
 * activity's playlist mode, pushed to the audio service and shown in the list. A failed load
 * starts an expansion, and an expansion result or expansion error hides the refresh spinner. The
 * activity registers this receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48653$PlaylistManagerReceiver extends BroadcastReceiver {
    	
    	final Radio48653 activity;
    	
    	public Radio48653$PlaylistManagerReceiver(Radio48653 activity) {
    		this.activity = activity;
    	}
    	
    	/* (non-Javadoc)
    	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
    	 */
    	@Override
    	public void onReceive(Context context, Intent intent) {
    	    String action = intent.getAction();
    	    if ("com.mivorio.dev315366.app311032.Radio48653.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
    	    	boolean foundMatchingPlaylist = true;
    	    	// && binds tighter than ||, so there is no match when there is no service, or when
    	    	// the service holds a playlist that is not the same one. A service with no
    	    	// playlist counts as a match.
    	    	if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
    	    			&& !this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist)) {
    	    		foundMatchingPlaylist = false;
    	    	}
    	    	// Repeat mode is reset to OFF rather than read from the stored setting.
    	    	RepeatMode repeatMode = RepeatMode.OFF;
    	    	PlaylistMode playlistMode = this.activity.getPlaylistMode();
    	    	// The playlist arrives through the manager's static field, not through this
    	    	// intent; a null value leaves the activity unchanged.
    	    	Playlist loadedPlaylist = Radio48653_PlaylistManager.getCurrentPlaylist();
    	    	if (loadedPlaylist != null) {
    	    		this.activity.playlist = loadedPlaylist;
    	    		this.activity.playlist.setRepeatMode(repeatMode);
    	    		this.activity.playlist.setPlaylistMode(playlistMode);
    	    		this.activity.syncServicePlaylist(this.activity.playlist);
    	    		this.activity.refreshListAdapter(this.activity.getListView());
    	    		// Only the loaded branch saves here; an expansion saves through the
    	    		// SAVE_AFTER_EXPANDING extra that expandPlaylist sends.
    	    		this.activity.savePlaylist();
    	    		if (foundMatchingPlaylist) {
    	    			// A match implies that a service exists, so audioService is non-null here.
    	    			this.activity.audioService.setPlaylist(this.activity.playlist);
    	    			this.activity.audioService.refreshPlaylist();
    	    		}
    	    		this.activity.updateNowPlaying();
    	    		// A paused service keeps the timer stopped after updateNowPlaying has run.
    	    		if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist()
    	    				&& this.activity.audioService.getState() == PlayerState.Paused) {
    	    			this.activity.stopProgressUpdates();
    	    		}
    	    	}
    	    } else if ("com.mivorio.dev315366.app311032.Radio48653.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
    	    	// No saved playlist: build a fresh one from the resource arrays.
    	    	this.activity.expandPlaylist();
    	    } else if ("com.mivorio.dev315366.app311032.Radio48653.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
    	    	boolean foundMatchingPlaylist = true;
    	    	if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
    	    			&& !this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist)) {
    	    		foundMatchingPlaylist = false;
    	    	}
    	    	RepeatMode repeatMode = RepeatMode.OFF;
    	    	PlaylistMode playlistMode = this.activity.getPlaylistMode();
    	    	Playlist expandedPlaylist = Radio48653_PlaylistManager.getCurrentPlaylist();
    	    	if (expandedPlaylist != null) {
    	    		this.activity.playlist = expandedPlaylist;
    	    		this.activity.playlist.setRepeatMode(repeatMode);
    	    		this.activity.playlist.setPlaylistMode(playlistMode);
    	    		this.activity.syncServicePlaylist(this.activity.playlist);
    	    		this.activity.refreshListAdapter(this.activity.getListView());
    	    		if (foundMatchingPlaylist) {
    	    			this.activity.audioService.setPlaylist(this.activity.playlist);
    	    			this.activity.audioService.refreshPlaylist();
    	    		}
    	    	}
        		// Runs even when the static playlist is null, so the spinner is cleared after
        		// every expansion broadcast.
        		this.activity.hideRefreshProgress();
    	    } else if ("com.mivorio.dev315366.app311032.Radio48653.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
    	    } else if ("com.mivorio.dev315366.app311032.Radio48653.PlaylistManager.broadcast.ERROR".equals(action)) {
    	    	String statusText = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS");
    	    	if (statusText != null) {
    	    		// valueOf throws for a status name it does not know; only ERROR_EXPANDING
    	    		// hides the spinner.
    	    		PlaylistStatus status = PlaylistStatus.valueOf(statusText);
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
