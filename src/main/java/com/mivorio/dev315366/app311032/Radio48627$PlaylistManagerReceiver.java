/*
 * Applies the playlist manager's load, expand and error results to the activity. A loaded or
 * expanded playlist is taken from Radio48627_PlaylistManager.getCurrentPlaylist(), given the
 * activity's shuffle mode and repeat OFF, pushed through applyPlaylist, shown in the list and,
 * when the service was following the activity's playlist, set on the service again. A failed load
 * falls through to expandPlaylist, and an expansion result or expansion error removes the refresh
 * spinner. The activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver that handles the playlist manager's results
 */
public class Radio48627$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio48627 activity;

	public Radio48627$PlaylistManagerReceiver(Radio48627 activity) {
		this.activity = activity;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app311032.Radio48627.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, since afterwards the comparison would
			// be against the new object; a service with no playlist yet counts as following this
			// one.
			boolean isServicePlaylist = activity.audioService != null &&
				(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Radio48627_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				Radio48627.applyPlaylist(activity, activity.playlist);
				activity.refreshListView(activity.getListView());
				// Only the load path saves here; the expand request built in expandPlaylist
				// already sets SAVE_AFTER_EXPANDING.
				activity.savePlaylist();
				if (isServicePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				activity.updatePlayerState();
				if (activity.audioService != null && activity.isPlayingHere() && activity.audioService.getState() == PlayerState.Paused) {
					Radio48627.startBlinking(activity);
				}
			}
		} else if ("com.mivorio.dev315366.app311032.Radio48627.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		} else if ("com.mivorio.dev315366.app311032.Radio48627.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isServicePlaylist = activity.audioService != null &&
				(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Radio48627_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				Radio48627.applyPlaylist(activity, activity.playlist);
				activity.refreshListView(activity.getListView());
				if (isServicePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			// Runs even when no playlist came back, so the spinner started by expandPlaylist does
			// not stay up.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev315366.app311032.Radio48627.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Do nothing
		} else if ("com.mivorio.dev315366.app311032.Radio48627.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusStr = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS");
			if (statusStr != null) {
				// valueOf throws IllegalArgumentException if the status extra is not a
				// PlaylistStatus constant name.
				PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
				switch (status) {
				case ERROR_EXPANDING: {
					activity.hideRefreshProgress();
					break;
				}
				default: {
					break;
				}
				}
			}
		}
	}
}
