/*
 * Handles the playlist manager's broadcasts for a Radio48632 activity. On PLAYLIST_LOADED or
 * PLAYLIST_EXPANDED it adopts the manager's static current playlist, resets repeat to OFF and
 * keeps the playlist mode. It then syncs the playlist with the audio service and redraws the list.
 * A failed load starts an expansion, and an expansion error hides the refresh spinner.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48632$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio48632 activity;

	public Radio48632$PlaylistManagerReceiver(Radio48632 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if ("com.mivorio.dev315366.app311032.Radio48632.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Evaluated before activity.playlist is replaced. It is true when the service has no
			// playlist or still holds the activity's previous one; in that case the new object is
			// pushed to the service again below.
			boolean samePlaylistError = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));

			RepeatMode repeatMode = Radio48632.defaultRepeatMode();
			// Read before the reassignment, so the mode comes from the previous playlist or from
			// the service.
			PlaylistMode playlistMode = activity.getPlaylistMode();
			// The result travels through the manager's static field, not through the intent.
			Playlist realPlaylist = Radio48632_PlaylistManager.getCurrentPlaylist();
			if (realPlaylist != null) {
				activity.playlist = realPlaylist;
				realPlaylist = activity.playlist;

				realPlaylist.setRepeatMode(repeatMode);
				realPlaylist.setPlaylistMode(playlistMode);

				// Syncing comes before the redraw, so the selected row follows the service's
				// current item.
				Radio48632.syncPlaylistWithService(activity, realPlaylist);

				Radio48632.refreshListOf(activity, activity.getListView());

				// re-save the playlist
				activity.savePlaylist();

				if (samePlaylistError) {
					// ensure changes have propagated
					activity.audioService.setPlaylist(realPlaylist);
					activity.audioService.refreshPlaylist();
				}

				Radio48632.isSeekable();
				Radio48632.showsElapsedTime();
				// update since the play/pause controls may now be enabled/disabled
				activity.updateNowPlaying();

				// Stops the progress timer when the service is paused on this playlist, as the
				// Paused state broadcast does.
				if (activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					Radio48632.startTimeBlink(activity);
				}

				Radio48632.supportsDownloads();
			}
		} else if ("com.mivorio.dev315366.app311032.Radio48632.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// Asks the manager to build the playlist from the track resource arrays.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev315366.app311032.Radio48632.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			// nothing to do
		} else if ("com.mivorio.dev315366.app311032.Radio48632.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean samePlaylistError = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));

			RepeatMode repeatMode = Radio48632.defaultRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist realPlaylist = Radio48632_PlaylistManager.getCurrentPlaylist();
			if (realPlaylist != null) {
				activity.playlist = realPlaylist;
				realPlaylist = activity.playlist;

				realPlaylist.setRepeatMode(repeatMode);
				realPlaylist.setPlaylistMode(playlistMode);

				Radio48632.syncPlaylistWithService(activity, realPlaylist);

				Radio48632.refreshListOf(activity, activity.getListView());

				if (samePlaylistError) {
					// ensure changes have propagated
					activity.audioService.setPlaylist(realPlaylist);
					activity.audioService.refreshPlaylist();
				}

				Radio48632.supportsDownloads();
			}
			// Hides the spinner even when no playlist came back.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev315366.app311032.Radio48632.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws for a status that names no PlaylistStatus; only ERROR_EXPANDING
				// has any effect.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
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
