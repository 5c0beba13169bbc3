/*
 * On binding, stores the audio service, refreshes the now-playing display and calls startTimeBlink
 * if a playlist is shown while the service is paused. It then reconciles playlists. A non-empty
 * service playlist that matches the screen's replaces it, including in the adapter. An empty or
 * absent one is replaced by the screen's playlist. Both paths refresh the service and turn repeat
 * off.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnectionAlt implements ServiceConnection {
	final Radio48620 radio;

	RadioServiceConnectionAlt(Radio48620 radio) {
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
		this.radio.audioService = ((AudioService)((ServiceBinder)binder).getService());
		this.radio.serviceBound = true;
		this.radio.updateNowPlaying();
		if(this.radio.audioService != null && this.radio.isPlayingPlaylist()) {
			if(this.radio.audioService.getState() == PlayerState.Paused) {
				this.radio.startTimeBlink();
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

			// A pending sync request plays the first track once the service exists, and is cleared
			// so it fires only once.
			if(this.radio.needsListSync) {
				this.radio.playTrackAt(0);
				this.radio.needsListSync = false;
			}
		}
	}

	public final void onServiceDisconnected(ComponentName name) {
		this.radio.serviceBound = false;
	}
}
