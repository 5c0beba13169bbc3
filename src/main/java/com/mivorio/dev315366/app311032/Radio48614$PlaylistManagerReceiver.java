/*
 * Receives playlist manager broadcasts and applies a loaded or expanded playlist to the radio
 * activity. For both results it takes the playlist from the static holder on
 * Radio48614_PlaylistManager, forces repeat mode OFF, keeps the current playlist mode, hands it to
 * the audio service through syncPlaylists and rebuilds the list. A failed load starts an
 * expansion, whose result returns through PLAYLIST_EXPANDED, and an expansion error hides the
 * refresh spinner. Saved notifications produce no change.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48614$PlaylistManagerReceiver extends BroadcastReceiver {

	/**
	 * The activity whose playlist, service reference and list this receiver updates.
	 */
	final Radio48614 radio;
	
	public Radio48614$PlaylistManagerReceiver(Radio48614 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app311032.Radio48614.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {

			// Evaluated before radio.playlist is replaced, so it compares against the old
			// playlist: true when the service is bound and either has no playlist or matches this
			// activity's playlist.
			boolean playbackStateChanged = radio.audioService != null 
					&& (radio.audioService.getPlaylist() == null 
					|| radio.audioService.getPlaylist().matches(radio.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();

            Playlist loadedPlaylist = Radio48614_PlaylistManager.getPlaylist();
            
            // A null playlist leaves the activity's current playlist, list and service untouched.
            if (loadedPlaylist != null) {
            	radio.playlist = loadedPlaylist;
 				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				// Runs before the list refresh so the new playlist already carries the service's
				// current index and player state when the adapter draws it.
				radio.syncPlaylists(radio.playlist);
				
				radio.refreshList(radio.getListView());
				
				// Writes the loaded playlist back through a SAVE request, which passes it via the
				// same static holder.
				radio.savePlaylist();
				
				if (playbackStateChanged) {
					// Update AudioService playlist
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}

				radio.refreshNowPlaying();
				
				// A paused service keeps the progress timer stopped after refreshNowPlaying.
				if (radio.audioService != null && radio.isPlayingThisPlaylist()
						&& radio.audioService.getState() == PlayerState.Paused) {
					if (radio.progressTimer != null) {
						radio.progressTimer.stop();
					}
				}
            }
		} else if ("com.mivorio.dev315366.app311032.Radio48614.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// With no saved playlist available, the list is rebuilt from the resource arrays; the
			// result arrives later as PLAYLIST_EXPANDED.
			radio.expandPlaylist();
		} else if ("com.mivorio.dev315366.app311032.Radio48614.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			// Same steps as the loaded branch but without an explicit save, since expandPlaylist
			// already requests saving after expansion; the refresh indicator is hidden even when
			// no playlist came back.
			boolean playbackStateChanged = radio.audioService != null 
					&& (radio.audioService.getPlaylist() == null 
					|| radio.audioService.getPlaylist().matches(radio.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();

            Playlist loadedPlaylist = Radio48614_PlaylistManager.getPlaylist();
		
            if (loadedPlaylist != null) {
            	radio.playlist = loadedPlaylist;
 				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);

				radio.syncPlaylists(radio.playlist);
				
				radio.refreshList(radio.getListView());
				
				if (playbackStateChanged) {
					// Update AudioService playlist
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
            }
			
			radio.hideRefreshIndicator();
		} else if ("com.mivorio.dev315366.app311032.Radio48614.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			
		} else if ("com.mivorio.dev315366.app311032.Radio48614.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String statusName = intent
					.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws for an unknown status name; only ERROR_EXPANDING has an effect
				// here, ending the spinner started by expandPlaylist.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
				case ERROR_EXPANDING:
					radio.hideRefreshIndicator();
					break;
				default:
					break;
				}
			}
		}

	}
}
