package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service and reconciles the screen's playlist with the service's one.
 */
final class Radio48632PlaybackConnection implements ServiceConnection {

	final Radio48632 radio;
	
	Radio48632PlaybackConnection(Radio48632 radio) {
		this.radio = radio;
	}
	
	/**
     * Called from the main thread when the service is connected.
     * 
     * @param className
     *            The component name of the service that has been connected
     * @param binder
     *            The service's binder
     */
	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder) {
		
		// The cast assumes a ServiceBinder wrapping an AudioService; otherwise it throws.
		radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
		radio.serviceBound = true;
		
		
		// Runs before the playlist check, so now-playing reflects the service state at connect
		// time.
		radio.updateNowPlaying();
		
		// The elapsed time blinks if this playlist is paused
		if(radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlayerState.Paused)
			Radio48632.startTimeBlink(radio);
		
		// Check playlist status
		if(radio.playlist != null && radio.audioService != null) {
			
			// An empty service playlist receives the local one; a matching non-empty one replaces
			// the local one.
			Playlist currentPlaylist = radio.audioService.getPlaylist();
			if(currentPlaylist == null || currentPlaylist.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setRepeatMode(RepeatMode.OFF);
			} else if(radio.playlist.matches(currentPlaylist)) {
				// Replace the loaded playlist with the one held by the service
				radio.playlist = currentPlaylist;
				radio.audioService.refreshPlaylist();
				radio.audioService.setRepeatMode(RepeatMode.OFF);
				PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
				if(adapter != null)
					adapter.setPlaylist(currentPlaylist);
			}
			
			
			// A pending start waits for the service, then is cleared so it fires once.
			if(radio.pendingListSync) {
				Radio48632.playFirstTrack(radio);
				Radio48632.clearPendingListSync(radio);
			}
			
		}
		
	}

	/**
     * Called from the main thread when the service is disconnected. This will
     * only be called when the service is unexpectedly disconnected, not when
     * {@code unbindService()} is called.
     * 
     * @param className
     *            The component name of the service that has been connected
     */
	@Override
	public final void onServiceDisconnected(ComponentName className) {
		
		// Only the bound flag is cleared; audioService keeps its last reference.
		radio.serviceBound = false;
		
	}

};
