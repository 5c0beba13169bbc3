/*
 * Installs the playlist manager's current playlist into the activity when a load or expansion
 * finishes, and keeps the audio service in step. A load or expand result replaces
 * activity.playlist with the manager's current playlist, hands it to the service and rebuilds the
 * list. A failed load starts an expansion instead. An expansion error only hides the refresh
 * spinner. Whether the service may take the new playlist directly is decided by comparing against
 * the old playlist before it is replaced.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48634$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio48634 activity;
	
	public Radio48634$PlaylistManagerReceiver(Radio48634 activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app311032.Radio48634.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Decided before activity.playlist is replaced: the service may take the new list
			// directly only when it holds no playlist or one equal to the old list.
			boolean isPlaylistLoaded = false;
    		if (activity.audioService != null) {
    			Playlist existingPlaylist = activity.audioService.getPlaylist();
    			// Service is idle or already on this playlist
    			if (existingPlaylist == null || existingPlaylist.isSameAs(activity.playlist)) {
    				isPlaylistLoaded = true;
    			}
    		}
			// Every loaded playlist starts with repeat off and keeps the shuffle mode read from
			// the playlist it replaces.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Radio48634_PlaylistManager.getCurrentPlaylist();
			// A null current playlist leaves the screen and the service unchanged.
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.setupList(activity.getListView());
				// The loaded list is saved back at once, which also makes it the manager's current
				// playlist again.
				activity.savePlaylist();
				if (isPlaylistLoaded) {
		    			// audioService is non-null here, since isPlaylistLoaded is only set when
		    			// the service exists.
		    			activity.audioService.setPlaylist(activity.playlist);
		    			activity.audioService.refreshPlaylist();
				}

				activity.refreshPlaybackUi();

				// Stop progress indicator if player is paused
	    		if (activity.audioService != null) {
	    			// refreshPlaybackUi does not stop the blinking, so it is stopped here for a
	    			// paused service on this playlist.
	    			if (activity.isAudioActive() && activity.audioService.getState() == PlayerState.Paused) {
						if (activity.blinkTimer != null) {
			    			activity.blinkTimer.stop();
						}
	    			}
	    		}
			}
		}
		else if ("com.mivorio.dev315366.app311032.Radio48634.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		}
		else if ("com.mivorio.dev315366.app311032.Radio48634.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same steps as a load but without the save, which the expand request already asked
			// for; the spinner is hidden even when no playlist came back.
			boolean isPlaylistLoaded = false;
    		if (activity.audioService != null) {
    			Playlist existingPlaylist = activity.audioService.getPlaylist();
    			// Service is idle or already on this playlist
    			if (existingPlaylist == null || existingPlaylist.isSameAs(activity.playlist)) {
    				isPlaylistLoaded = true;
    			}
    		}
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Radio48634_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.setupList(activity.getListView());
				if (isPlaylistLoaded) {
	    			activity.audioService.setPlaylist(activity.playlist);
	    			activity.audioService.refreshPlaylist();
				}
			}
			activity.hideRefreshing();
		}
		else if ("com.mivorio.dev315366.app311032.Radio48634.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Ignore
		}
		else if ("com.mivorio.dev315366.app311032.Radio48634.PlaylistManager.broadcast.ERROR".equals(action)) {
			String error = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS");
			if (error != null) {
				// valueOf throws for an unknown status name; only ERROR_EXPANDING has an effect.
				PlaylistStatus status = PlaylistStatus.valueOf(error);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshing();
					break;
				default:
					break;
				}
			}
		}
	}
}
