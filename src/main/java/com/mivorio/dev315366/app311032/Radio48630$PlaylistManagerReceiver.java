/*
 * Handles the playlist manager service's broadcasts by installing its loaded or expanded playlist
 * on the activity and, when allowed, on the player. Each install resets repeat to off and carries
 * over the activity's shuffle mode. A failed load starts an expansion from resource arrays, and
 * the refresh spinner is hidden once an expansion finishes or fails with an expansion error.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48630$PlaylistManagerReceiver extends BroadcastReceiver { // Radio Feature
	final Radio48630 activity;
	
	public Radio48630$PlaylistManagerReceiver(Radio48630 activity) {
		this.activity = activity;
	}
	
	/**
	 * Runs on the main thread, and reads and replaces activity.playlist directly.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if("com.mivorio.dev315366.app311032.Radio48630.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Hand the new playlist to the player if it has none or has the same playlist as ours.
			boolean playlistChanged = (activity.audioService != null && (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSameAs(activity.playlist)));
			// playlistChanged above is taken before activity.playlist is replaced, so the player's
			// list is compared with the previous local playlist.
			RepeatMode repeatMode = RepeatMode.OFF; 
			PlaylistMode playlistMode = activity.getPlaylistMode();
			// The manager hands the playlist over through a static getter, not the intent; null
			// means nothing to install and the broadcast changes nothing.
			Playlist playlist = Radio48630_PlaylistManager.getPlaylist();
			if(playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				// Finish updating UI.
				activity.refreshList(activity.getListView());
				// The freshly loaded list is written back at once through the manager's SAVE
				// action.
				activity.savePlaylist();
				if(playlistChanged) { // Radio
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				activity.updatePlaybackUi();
				// A paused player keeps its ticker stopped even after updatePlaybackUi refreshed
				// the display.
				if(activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					// Ensure that the timer is not running.
					if(activity.positionTicker != null)
						activity.positionTicker.stop();
				}
			}
		} else if("com.mivorio.dev315366.app311032.Radio48630.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no saved playlist to load, the list is rebuilt from the resource arrays
			// instead.
			activity.expandPlaylist();
		} else if("com.mivorio.dev315366.app311032.Radio48630.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same install as for a loaded list but without saving here, because expandPlaylist
			// already asks the manager to save after expanding.
			boolean playlistChanged = (activity.audioService != null && (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSameAs(activity.playlist)));
			RepeatMode repeatMode = RepeatMode.OFF; 
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist playlist = Radio48630_PlaylistManager.getPlaylist();
			if(playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				// Finish updating UI.
				activity.refreshList(activity.getListView());
				if(playlistChanged) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			// Runs even when no playlist came back, so the spinner never stays up after an
			// expansion reply.
			activity.hideRefreshProgress();
		} else if("com.mivorio.dev315366.app311032.Radio48630.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// This does not affect the UI. Ignore it.
		} else if("com.mivorio.dev315366.app311032.Radio48630.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String statusString = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS");
			if(statusString != null) {
				// valueOf throws on an unknown status name; only an expansion error changes the
				// screen.
				final PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch(status) {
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
