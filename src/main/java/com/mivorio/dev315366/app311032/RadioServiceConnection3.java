/*
 * On binding, stores the audio service, refreshes the now-playing display and calls blinkTimeText
 * if a track is shown while the service is paused. It then reconciles playlists. A non-empty
 * service playlist that matches the screen's replaces it, including in the adapter. An empty or
 * absent one is replaced by the screen's playlist. Both paths refresh the service and turn repeat
 * off.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnection3 implements ServiceConnection {
	final Radio48619 radio;

	RadioServiceConnection3(Radio48619 radio) {
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
		this.radio.audioService = ((AudioService)((ServiceBinder)binder).getService());
		this.radio.serviceBound = true;
		this.radio.updateNowPlaying();
		if(this.radio.audioService != null && this.radio.isPlayingTrack()) {
			if(this.radio.audioService.getState() == PlayerState.Paused) {
				this.radio.blinkTimeText();
			}
		}

		if(this.radio.playlist != null && this.radio.audioService != null) {
			Playlist servicePlaylist = this.radio.audioService.getPlaylist();
			if(servicePlaylist != null && servicePlaylist.size() != 0) {
				// A non-empty service playlist that does not match is left alone, and repeat mode
				// is not touched.
				if(this.radio.playlist.matches(servicePlaylist)) {
					this.radio.playlist = servicePlaylist;
					this.radio.audioService.refreshPlaylist();
					AudioService service = this.radio.audioService;
					service.setRepeatMode(RepeatMode.OFF);
					PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
					if(adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			}
			else {
				this.radio.audioService.setPlaylist(this.radio.playlist);
				this.radio.audioService.refreshPlaylist();
				AudioService service = this.radio.audioService;
				service.setRepeatMode(RepeatMode.OFF);
			}

			// A pending start request plays the first track once the service exists, and is
			// cleared so it fires only once.
			if(this.radio.needsListRefresh) {
				this.radio.playTrack(0);
				this.radio.needsListRefresh = false;
			}
		}
	}

	public final void onServiceDisconnected(ComponentName name) {
		this.radio.serviceBound = false;
	}
}
