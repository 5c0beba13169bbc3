package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service, then syncs playlists between the activity and the service.
 */
final class PlaybackServiceConnection5 implements ServiceConnection {
	
	final Radio48627 radio;
	
	PlaybackServiceConnection5(Radio48627 radio) {
		super();
		
		this.radio = radio;
	}
	
	@Override
	public void onServiceConnected(ComponentName comp, IBinder binder) {
		//grab the service instance
		this.radio.audioService = (AudioService)((ServiceBinder)binder).getService();
		this.radio.serviceConnected = true;
		
		//update our status
		this.radio.updatePlayerState();

		// A paused player blinks the time when playback belongs to this screen.
		if (this.radio.audioService != null && this.radio.isPlayingHere()) {
			if (this.radio.audioService.getState() == PlayerState.Paused) {    				
				Radio48627.startBlinking(this.radio);
			}
		}
		
		//we also need to load our playlist(s)
		if (this.radio.playlist != null && this.radio.audioService != null) {
			
			final Playlist remotePlaylist = this.radio.audioService.getPlaylist();
			// A non-empty service playlist that matches ours is adopted; an empty or null one is
			// replaced by ours.
			if (remotePlaylist != null && remotePlaylist.size() != 0) {
				//is the service's playlist our playlist?
				if (this.radio.playlist.matches(remotePlaylist)) {
					//this now becomes our playlist
					this.radio.playlist = remotePlaylist;
					// The service is told its playlist changed and given the repeat mode.
					this.radio.audioService.refreshPlaylist();
					
					this.radio.audioService.setRepeatMode(RepeatMode.OFF);
					
					PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(remotePlaylist);
					}
				}
			}
			else {
				//the service has no playlist yet, so hand it ours
				this.radio.audioService.setPlaylist(this.radio.playlist); 
				this.radio.audioService.refreshPlaylist();
				
				this.radio.audioService.setRepeatMode(RepeatMode.OFF);
			}
			
						
			//apply the pending resume state, if any
			if (this.radio.pendingResume) {
				// The pending resume is applied only after the playlists agree.
				this.radio.refreshListView(this.radio.getListView());
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName comp) {
		// Only the flag is cleared; audioService keeps its last reference.
		this.radio.serviceConnected = false;
	}
}
