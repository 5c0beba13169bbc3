/*
 * Applies playlist manager results to the radio activity. After a load or an expansion, the
 * playlist in Radio48608_PlaylistManager's shared slot becomes the activity's playlist with repeat
 * forced off. It is then synced to the audio service and shown in the list. A failed load starts
 * an expansion instead, and a finished or failed expansion hides the refresh spinner.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48608$PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio48608 radio;
		
		public Radio48608$PlaylistManagerReceiver(Radio48608 radio) {
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String broadcast = intent.getAction();

			if ("com.mivorio.dev315366.app311032.Radio48608.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(broadcast)) {
				// Evaluated before radio.playlist is replaced, since afterwards isSameAs would
				// compare against the new playlist.
				boolean wasAudioServicePlaylist = 
						(radio.audioService != null)
								&& ((radio.audioService.getPlaylist() == null)
										|| radio.audioService.getPlaylist().isSameAs(radio.playlist));
				
				// Get the loaded playlist
				Playlist currentPlaylist = Radio48608_PlaylistManager.getCurrentPlaylist();
				
				if (currentPlaylist != null) {
					radio.playlist = currentPlaylist;
					// Repeat is reset to OFF on every load, whatever mode was stored with the
					// playlist.
					radio.playlist.setRepeatMode(RepeatMode.OFF);
					PlaylistMode playlistMode = radio.getPlaylistMode();
					radio.playlist.setPlaylistMode(playlistMode);
					
					radio.syncServicePlaylist(radio.playlist);
					
					radio.refreshList(radio.getListView());
		
					// Only the load branch saves here; the expansion request itself asks the
					// manager to save afterwards.
					radio.savePlaylist();
					
					// The service's playlist is replaced only when it was empty or already this
					// activity's playlist before the swap.
					if (wasAudioServicePlaylist) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.refreshPlaylist();
					}
					radio.updatePlaybackUi();
					
					if ((radio.audioService != null) && radio.isPlayingPlaylist() 
							&& (radio.audioService.getState() == PlayerState.Paused)) {
						if (radio.progressController != null) {
							radio.progressController.stop();
						}
					}
				}
			} else if ("com.mivorio.dev315366.app311032.Radio48608.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(broadcast)) {
				// Expand the playlist
				radio.expandPlaylist();
			} else if ("com.mivorio.dev315366.app311032.Radio48608.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(broadcast)) {
				// The list is already visible - add the tracks to it
				boolean wasAudioServicePlaylist = 
						(radio.audioService != null)
								&& ((radio.audioService.getPlaylist() == null)
										|| radio.audioService.getPlaylist().isSameAs(radio.playlist));
	
				// Get the expanded playlist
				PlaylistMode playlistMode = radio.getPlaylistMode();
				// The mode read just above, before the swap, comes from the old playlist, so the
				// expanded one inherits it; the load branch reads the mode after the swap and so
				// keeps the loaded one.
				Playlist currentPlaylist = Radio48608_PlaylistManager.getCurrentPlaylist();
				if (currentPlaylist != null) {
					radio.playlist = currentPlaylist;
					radio.playlist.setRepeatMode(RepeatMode.OFF);
					radio.playlist.setPlaylistMode(playlistMode);
					
					radio.syncServicePlaylist(radio.playlist);
					
					radio.refreshList(radio.getListView());
		
					if (wasAudioServicePlaylist) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.refreshPlaylist();
					}
				}
				
				// Runs even when no playlist came back, so the spinner is cleared in that case
				// too.
				radio.hideRefreshProgress();
			} else if ("com.mivorio.dev315366.app311032.Radio48608.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(broadcast)) {
				// Nothing to do once the playlist is saved
			} else if ("com.mivorio.dev315366.app311032.Radio48608.PlaylistManager.broadcast.ERROR".equals(broadcast)) {
				String status = 
						intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS");
				// A missing status is ignored; an unrecognised name makes valueOf throw.
				if (status != null) {
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status); 
					switch (playlistStatus) {
						// Only expansion errors clear the spinner; other error statuses change
						// nothing.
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
