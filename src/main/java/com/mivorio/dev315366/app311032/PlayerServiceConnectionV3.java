/*
 * Connects a Radio48625 screen to the audio service. On connect, it refreshes the playback UI,
 * stops the progress timer when this playlist is paused, then either gives the service this
 * playlist or adopts the service's matching one. A pending playlist refresh is then done. On
 * disconnect, only serviceBound is cleared.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionV3 implements ServiceConnection {
	private final Radio48625 radio;

	PlayerServiceConnectionV3(Radio48625 r48625) {
		radio = r48625;
	}

	@Override
	public final void onServiceConnected(ComponentName that, IBinder binder) {
		radio.audioService = (AudioService)((ServiceBinder)binder).getService();
		radio.serviceBound = true;
		                
		radio.refreshPlaybackUi();
	        
		if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
			if (radio.audioService.getState() == PlayerState.Paused) {
				radio.stopProgressTimer();
			}
		}

		// Hand the playlist to the service if the service has none with tracks yet
		if (radio.playlist != null && radio.audioService != null) {
			Playlist audioServicePlaylist = radio.audioService.getPlaylist();
			if (audioServicePlaylist == null || audioServicePlaylist.size() == 0) {
				// An empty or missing service playlist is replaced by the screen's, and repeat is
				// turned off.
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setRepeatMode(RepeatMode.OFF);
			} else {
				if (radio.playlist.matches(audioServicePlaylist)) {
					// A matching service playlist replaces the screen's reference and the
					// adapter's, so both work on one object; if it does not match, neither side
					// changes.
					radio.playlist = audioServicePlaylist;
					radio.audioService.refreshPlaylist();
					radio.audioService.setRepeatMode(RepeatMode.OFF);
		        	
					PlaylistAdapter playlistAdapter = (PlaylistAdapter)radio.getListAdapter();
		            	
					if (playlistAdapter != null) {
						playlistAdapter.setPlaylist(audioServicePlaylist);
					}
				}
			}
		        
			// A pending refresh is done once the service playlist is settled.
			if (radio.refreshPending) {
				// Runs only when the screen has a playlist; refreshPending is not cleared here.
				radio.updatePlaylistView(radio.getListView());
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName that) {
		radio.serviceBound = false;
	}
}
