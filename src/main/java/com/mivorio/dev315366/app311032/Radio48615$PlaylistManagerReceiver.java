/*
 * Reacts to the playlist manager's broadcasts for the radio activity. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED adopt the playlist held by Radio48615_PlaylistManager.getCurrentPlaylist().
 * They force repeat to OFF while keeping the activity's playlist mode, hand the playlist to the
 * audio service through syncPlaylist and redraw the list. The loaded branch also saves it and
 * refreshes the playback controls, and the expanded branch ends the refresh spinner.
 * PLAYLIST_NOT_LOADED starts an expansion instead, and an ERROR whose status is ERROR_EXPANDING
 * only hides the spinner.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48615$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio48615 radio;

	public Radio48615$PlaylistManagerReceiver(Radio48615 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		boolean playIfChanged = false;

		if ("com.mivorio.dev315366.app311032.Radio48615.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

			// The service is pointed at the new playlist only if it is
			// playing a compatible one or none at all.

			playIfChanged = playIfChanged ||
					radio.audioService != null && (radio.audioService.getPlaylist() == null ||
					radio.audioService.getPlaylist().isSameAs(radio.playlist));

			// playIfChanged above is computed before radio.playlist is replaced, so it compares
			// the service with the previous playlist; getPlaylistMode likewise reads the previous
			// playlist's mode when there is one.
			RepeatMode repeat = RepeatMode.OFF;
			PlaylistMode shuffle = radio.getPlaylistMode();

			Playlist updated =
				Radio48615_PlaylistManager.getCurrentPlaylist();

			// When the manager holds no playlist, nothing on screen or in the service changes.
			if (updated != null) {

				radio.playlist = updated;

				radio.playlist.setRepeatMode(repeat);
				radio.playlist.setPlaylistMode(shuffle);
				Radio48615.syncPlaylist(radio, radio.playlist);
				radio.updateList(radio.getListView());

				// savePlaylist registers this same playlist with the manager again and starts a
				// SAVE request for the cached file.
				radio.savePlaylist();

				if (playIfChanged) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}

				// Always call this AFTER syncing the playlist

				radio.updatePlaybackUi();

				// The ticker is stopped when the service is paused on this playlist, matching the
				// Paused handling in the audio receiver.
				if (radio.audioService != null &&
						radio.isPlayingPlaylist() &&
						radio.audioService.getState() == PlayerState.Paused) {

					if (radio.progressTicker != null) {
						radio.progressTicker.stop();
					}
				}
			}

		} else if ("com.mivorio.dev315366.app311032.Radio48615.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

			/**
			 * If there is no cached playlist we must expand it.
			 */

			radio.expandPlaylist();

		} else if ("com.mivorio.dev315366.app311032.Radio48615.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

			playIfChanged = playIfChanged ||
					radio.audioService != null && (radio.audioService.getPlaylist() == null ||
					radio.audioService.getPlaylist().isSameAs(radio.playlist));

			RepeatMode repeat = RepeatMode.OFF;
			PlaylistMode shuffle = radio.getPlaylistMode();

			Playlist updated =
					Radio48615_PlaylistManager.getCurrentPlaylist();

			if (updated != null) {
				radio.playlist = updated;

				radio.playlist.setRepeatMode(repeat);
				radio.playlist.setPlaylistMode(shuffle);
				Radio48615.syncPlaylist(radio, radio.playlist);
				radio.updateList(radio.getListView());


				if (radio.audioService != null &&
						playIfChanged) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
			}

			// Runs whether or not a playlist came back, so the spinner started by expandPlaylist
			// ends in either case.
			radio.hideRefreshProgress();

		} else if ("com.mivorio.dev315366.app311032.Radio48615.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev315366.app311032.Radio48615.PlaylistManager.broadcast.ERROR".equals(action)) {

			String statusString = intent.getStringExtra(
					"com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS");
			// A missing status extra is skipped; a value that names no PlaylistStatus constant
			// makes valueOf throw IllegalArgumentException.
			PlaylistStatus status = statusString != null ?
					PlaylistStatus.valueOf(statusString) : null;

			if (status != null) {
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
