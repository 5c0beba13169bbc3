/*
 * Binds Radio48648 to the audio service and lines up the two playlists. On connect it stores the
 * service, sets serviceBound, refreshes the playback UI and starts blinking when this playlist is
 * paused. It then gives its playlist to a service that has none, or adopts the service's instance
 * when the two match, refreshing and turning repeat off in both cases. A different non-empty
 * service playlist is left alone. A pending selection is applied to the list view afterwards.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnection implements ServiceConnection {
	final Radio48648 radio;

	RadioServiceConnection(Radio48648 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		this.radio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
		this.radio.serviceBound = true;
		this.radio.refreshPlaybackUi();
		// Playback paused on this activity's playlist starts the time blinking as soon as the
		// service is available.
		if (this.radio.audioService != null && this.radio.isServicePlayingPlaylist() && this.radio.audioService.getState() == PlayerState.Paused) {
			this.radio.startBlinking();
		}
		if (this.radio.playlist != null && this.radio.audioService != null) {
			Playlist playlist = this.radio.audioService.getPlaylist();
			// A null or empty service playlist is replaced by this activity's playlist.
			if (playlist == null || playlist.size() == 0) {
				this.radio.audioService.setPlaylist(this.radio.playlist);
				this.radio.audioService.refreshPlaylist();
				this.radio.audioService.setRepeatMode(RepeatMode.OFF);
			} else if (this.radio.playlist.matches(playlist)) {
				// Adopting the service's object and giving it to the adapter means the activity,
				// list and service all share one Playlist instance.
				this.radio.playlist = playlist;
				this.radio.audioService.refreshPlaylist();
				this.radio.audioService.setRepeatMode(RepeatMode.OFF);
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.radio.getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			if (this.radio.selectionPending) {
				this.radio.updateListView(this.radio.getListView());
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		// Only the flag is cleared; audioService keeps its last reference.
		this.radio.serviceBound = false;
	}
}
