/*
 * Reacts to the playlist manager service's broadcasts for the activity. On PLAYLIST_LOADED or
 * PLAYLIST_EXPANDED it takes the manager's current playlist, resets repeat to OFF, keeps the
 * activity's playlist mode, syncs the playlist with the audio service and redraws the list. A load
 * also saves the file again and refreshes playback, while an expansion hides the refresh progress.
 * PLAYLIST_NOT_LOADED falls back to expanding, and an ERROR whose status is ERROR_EXPANDING hides
 * the progress.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48654$PlaylistManagerReceiver extends BroadcastReceiver {

	/**
	 * Activity whose playlist, list and service hand-off this receiver updates.
	 */
	final Radio48654 radio;

	public Radio48654$PlaylistManagerReceiver(Radio48654 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean playing = false;
		String action = intent.getAction();

		if ("com.mivorio.dev315366.app311032.Radio48654.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Decided before radio.playlist is replaced: true when the service has no playlist or
			// holds the same playlist as the old one.
			if (
				radio.audioService != null
				&& (radio.audioService.getPlaylist() == null
					|| radio.audioService.getPlaylist().isSameAs(radio.playlist))
			) {
				playing = true;
			}
			// Repeat is reset to OFF on every load. The playlist mode is read from the activity
			// before its playlist is swapped, so the old mode carries over to the new playlist.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist playlist = Radio48654_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				radio.playlist = playlist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				// Syncing comes before the list update, so the new playlist's current index
				// already follows the service's track when the rows are drawn.
				Radio48654.syncPlaylist(radio, radio.playlist);
				radio.updateList(radio.getListView());
				// A freshly loaded playlist is written back to the same file at once.
				radio.savePlaylist();

				// If we're playing the current playlist, switch to the new one.
				if (playing) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}

				// Show the current track and update the play/pause buttons.
				radio.refreshPlayback();
				// While the service is paused on this playlist the timer is stopped, so the time
				// display stays fixed.
				if (
					radio.audioService != null
					&& radio.isServicePlayingPlaylist()
					&& radio.audioService.getState() == PlayerState.Paused
				) {
					if (radio.progressTimer != null) {
						radio.progressTimer.stop();
					}
				}
			}
		}
		else if ("com.mivorio.dev315366.app311032.Radio48654.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When no saved playlist was usable, the playlist is built from resources instead.
			radio.expandPlaylist();
		}
		else if ("com.mivorio.dev315366.app311032.Radio48654.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same hand-off as PLAYLIST_LOADED, but without saving or refreshing playback; the
			// expansion request itself asked the manager to save.
			if (
				radio.audioService != null
				&& (radio.audioService.getPlaylist() == null
					|| radio.audioService.getPlaylist().isSameAs(radio.playlist))
			) {
				playing = true;
			}
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist playlist = Radio48654_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				radio.playlist = playlist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				Radio48654.syncPlaylist(radio, radio.playlist);
				radio.updateList(radio.getListView());

				// If we're playing the current playlist, switch to the new one.
				if (playing) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
			}
			// Progress is hidden whether or not the manager had a playlist to hand over.
			radio.hideRefreshProgress();
		}
		else if ("com.mivorio.dev315366.app311032.Radio48654.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}
		else if ("com.mivorio.dev315366.app311032.Radio48654.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusText;
			PlaylistStatus status;

			statusText = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				// STATUS must name a PlaylistStatus constant or valueOf throws; only
				// ERROR_EXPANDING is acted on.
				status = PlaylistStatus.valueOf(statusText);
				switch (status) {
					case ERROR_EXPANDING:
						radio.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
