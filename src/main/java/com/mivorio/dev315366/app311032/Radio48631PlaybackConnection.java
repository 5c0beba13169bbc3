package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and reconciles the activity's playlist with the one
 * the service already holds.
 */
final class Radio48631PlaybackConnection implements ServiceConnection {

	final Radio48631 radio;
	
	Radio48631PlaybackConnection(Radio48631 radio) {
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
		
		// The cast assumes the binder is a ServiceBinder wrapping an AudioService; any other
		// binder throws ClassCastException.
		radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
		radio.serviceBound = true;
		
		// Runs before the playlist check, so the UI is built from the service state as it was on
		// connect.
		radio.updatePlaybackUi();
		
		// The elapsed time blinks if this playlist is paused
		if(radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlayerState.Paused)
			radio.stopProgressTimer();
		
		// Check playlist status
		if(radio.playlist != null && radio.audioService != null) {
			
			// An empty or null service playlist means nothing was loaded yet, so the activity's
			// list is pushed in; otherwise a matching service list wins.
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
			
			// Deferred playback request is honoured only once a service and playlist both exist,
			// then cleared so reconnecting does not start it again.
			if(radio.needsSync) {
				radio.playTrack(0);
				radio.needsSync = false;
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
