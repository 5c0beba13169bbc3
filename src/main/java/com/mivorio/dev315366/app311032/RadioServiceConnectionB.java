/*
 * Binds Radio48649 to the audio service and reconciles playlists on connect. It stores the
 * service, sets serviceConnected and refreshes the playback UI. When this playlist is paused it
 * calls controlsHelper.stop(). A service with no playlist receives the activity's playlist; a
 * matching one is adopted and handed to the adapter. Both cases refresh the service and apply the
 * activity's own repeat mode. A pending list reload then runs updateList.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnectionB implements ServiceConnection {
	final Radio48649 radio;

	RadioServiceConnectionB(Radio48649 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		this.radio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
		this.radio.serviceConnected = true;
		this.radio.refreshPlaybackUi();
		// A paused session on this activity's playlist blinks the time on connect.
		if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlayerState.Paused) {
			this.radio.controlsHelper.stop();
		}
		if (this.radio.playlist != null && this.radio.audioService != null) {
			Playlist playlist = this.radio.audioService.getPlaylist();
			// A null or zero-size service playlist counts as empty and is replaced.
			if (playlist == null || playlist.size() == 0) {
				this.radio.audioService.setPlaylist(this.radio.playlist);
				this.radio.audioService.refreshPlaylist();
				this.radio.audioService.setRepeatMode(this.radio.getRepeatMode());
			} else if (this.radio.playlist.matches(playlist)) {
				// From here the activity and adapter hold the service's Playlist object, not their
				// earlier copy.
				this.radio.playlist = playlist;
				this.radio.audioService.refreshPlaylist();
				this.radio.audioService.setRepeatMode(this.radio.getRepeatMode());
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.radio.getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			if (this.radio.listReloadPending) {
				this.radio.updateList(this.radio.getListView());
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		// Only the flag is reset; the service reference is kept.
		this.radio.serviceConnected = false;
	}
}
