package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service and syncs the playlist when it connects.
 */
final class RadioServiceConnectionB implements ServiceConnection {
	final Radio48649 radio;

	RadioServiceConnectionB(Radio48649 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		this.radio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
		this.radio.serviceConnected = true;
		Radio48649.resetPlayerView();
		this.radio.refreshPlaybackUi();
		// A paused session on this activity's playlist is resumed on connect.
		if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlayerState.Paused) {
			Radio48649.resumePausedPlayback(this.radio);
		}
		if (this.radio.playlist != null && this.radio.audioService != null) {
			Playlist playlist = this.radio.audioService.getPlaylist();
			// An empty or missing service playlist is filled from this activity's playlist.
			if (playlist == null || playlist.size() == 0) {
				this.radio.audioService.setPlaylist(this.radio.playlist);
				this.radio.audioService.notifyPlaylistChanged();
				this.radio.audioService.setRepeatMode(Radio48649.getRepeatMode());
			} else if (this.radio.playlist.matches(playlist)) {
				this.radio.playlist = playlist;
				this.radio.audioService.notifyPlaylistChanged();
				this.radio.audioService.setRepeatMode(Radio48649.getRepeatMode());
				Radio48649.getRepeatMode();
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.radio.getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			Radio48649.getRepeatMode();
			// A pending list reload is applied only after the playlist sync.
			if (this.radio.listReloadPending) {
				Radio48649.restorePlaylistView(this.radio);
				Radio48649.restoreListPosition(this.radio);
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		this.radio.serviceConnected = false;
	}
}
