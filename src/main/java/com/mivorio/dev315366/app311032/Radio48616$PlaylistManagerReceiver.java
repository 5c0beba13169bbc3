/*
 * Reacts to broadcasts from Radio48616_PlaylistManager, whose result is read from its static
 * getCurrentPlaylist rather than from the intent. LOADED and EXPANDED both adopt that playlist
 * into the activity, apply repeat OFF and the current order, sync it with the audio service and
 * redraw the list; LOADED also saves it and refreshes the playback UI. NOT_LOADED makes the
 * activity expand the playlist from resources, and both EXPANDED and an ERROR_EXPANDING error hide
 * the refresh spinner.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48616$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio48616 activity;

	public Radio48616$PlaylistManagerReceiver(final Radio48616 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app311032.Radio48616.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// isPlaying is taken before activity.playlist is replaced. It is true when the service
			// has no playlist or holds one matching the old activity playlist, so the service is
			// switched to the new one further down.
			boolean isPlaying = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().matches(activity.playlist));
			// getDefaultRepeatMode always returns OFF, so each load resets repeat. The order comes
			// from the old playlist, else from the service, else SEQUENTIAL.
			RepeatMode repeatMode = Radio48616.getDefaultRepeatMode();
			PlaylistMode order = activity.getPlaylistOrder();
			Playlist loaded = Radio48616_PlaylistManager.getCurrentPlaylist();
			// A null current playlist leaves the activity unchanged.
			if (loaded != null) {
				activity.playlist = loaded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(order);
				// Syncing before the list is drawn lets the new playlist's current index already
				// point at the track the service is on.
				Radio48616.syncServicePlaylist(activity, activity.playlist);
				Radio48616.showPlaylist(activity, activity.getListView());
				activity.savePlaylist();
				if (isPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				Radio48616.isSeekBarShown();
				Radio48616.isTimeShown();
				activity.updatePlaybackUi();
				// A paused service gets its time display timer stopped, since other paths may have
				// started it.
				if ((activity.audioService != null) && activity.isServicePlayingPlaylist() && (activity.audioService.getState() == PlayerState.Paused)) {
					Radio48616.stopTimeDisplay(activity);
				}
				Radio48616.isDownloadStatusShown();
			}
		} else if ("com.mivorio.dev315366.app311032.Radio48616.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With nothing to load, the playlist is rebuilt from the resource arrays; that result
			// comes back as PLAYLIST_EXPANDED.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev315366.app311032.Radio48616.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isPlaying = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = Radio48616.getDefaultRepeatMode();
			PlaylistMode order = activity.getPlaylistOrder();
			Playlist expanded = Radio48616_PlaylistManager.getCurrentPlaylist();
			if (expanded != null) {
				activity.playlist = expanded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(order);
				Radio48616.syncServicePlaylist(activity, activity.playlist);
				Radio48616.showPlaylist(activity, activity.getListView());
				if (isPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				Radio48616.isDownloadStatusShown();
			}
			// The spinner is hidden even when no expanded playlist is available.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev315366.app311032.Radio48616.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusValue = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS");

			if (statusValue != null) {
				// valueOf throws on an unknown status name. Only ERROR_EXPANDING has an effect: it
				// hides the spinner that expandPlaylist showed.
				PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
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
