/*
 * Connects a Radio48624 screen to the audio service and brings the two playlists into step. On
 * connect, it stores the service and refreshes the now-playing display. It stops the progress
 * ticker if the service is paused on this playlist, then hands over or adopts a playlist, and
 * finally plays a selection held back until binding. On disconnect, only serviceBound is cleared,
 * and the audioService reference stays set.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionV2 implements ServiceConnection {
	private final Radio48624 radio;

	PlayerServiceConnectionV2(Radio48624 r48624) {
		radio = r48624;
	}

	@Override
	public final void onServiceConnected(ComponentName that, IBinder binder) {
		radio.audioService = (AudioService)((ServiceBinder)binder).getService();
		radio.serviceBound = true;
		                
       
        radio.updateNowPlaying();
	        
        if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
        	if (radio.audioService.getState() == PlayerState.Paused) {
        		// While this playlist is paused, the position ticker is stopped.
        		radio.progressTicker.stop();
        	}
        }

        // Hand the playlist to the service if the service has none with tracks yet
        if (radio.playlist != null && radio.audioService != null) {
        	Playlist p1 = radio.audioService.getPlaylist();
            if (p1 == null || p1.size() == 0) {
            	// An absent or empty service playlist is replaced by this screen's playlist, with
            	// repeat turned off.
            	radio.audioService.setPlaylist(radio.playlist);
            	radio.audioService.refreshPlaylist();
            	radio.audioService.setRepeatMode(RepeatMode.OFF);
            } else {
            	if (radio.playlist.matches(p1)) {
            		// On a match, the screen adopts the service's own Playlist object and points
            		// the adapter at it; a non-matching service playlist is left alone and the
            		// screen keeps its own.
            		radio.playlist = p1;
	            	radio.audioService.refreshPlaylist();
	            	radio.audioService.setRepeatMode(RepeatMode.OFF);
	
	            	PlaylistAdapter playlistAdapter = (PlaylistAdapter)radio.getListAdapter();
	            	
	            	if (playlistAdapter != null) {
	            		playlistAdapter.setPlaylist(p1);
	            	}
            	}
            }
            
            // A selection deferred until the service was bound is made now.
            if (radio.restoreSelection) {
            	// Only reached when the screen has a playlist; it plays index 0 and clears the
            	// flag so this happens once.
            	radio.playTrack(0);
            	radio.restoreSelection = false;
            }
        }
	}

	@Override
	public final void onServiceDisconnected(ComponentName that) {
		radio.serviceBound = false;
	}
}
