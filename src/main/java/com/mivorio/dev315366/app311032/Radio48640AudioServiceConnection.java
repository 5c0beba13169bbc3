package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound player service and makes its playlist agree with this screen's playlist.
 */
final class Radio48640AudioServiceConnection implements ServiceConnection {
	final Radio48640 radio;

	Radio48640AudioServiceConnection(Radio48640 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The cast assumes the binder is a ServiceBinder; any other binder type throws
		// ClassCastException here.
		radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		radio.serviceConnected = true;
		radio.updateNowPlaying();

		// A paused player on this same playlist carries its paused state over to the screen.
		if ((radio.audioService != null) && radio.isPlayingThisPlaylist() && (radio.audioService.getState() == PlayerState.Paused)) {
			radio.pauseProgressTimer();
		}

		// Nothing below runs unless the screen has a playlist and the service reference is set.
		if ((radio.playlist != null) && (radio.audioService != null)) {
			Playlist playlist = radio.audioService.getPlaylist();
			// When the service has no playlist, or an empty one, it takes ours and reloads.
			if (playlist == null || playlist.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setRepeatMode(RepeatMode.OFF);
			} else if (radio.playlist.matches(playlist)) {
				// On a match the screen adopts the service's instance so both share one object,
				// and the adapter is pointed at it.
				radio.playlist = playlist;
				radio.audioService.refreshPlaylist();
				radio.audioService.setRepeatMode(RepeatMode.OFF);
				PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Saved playback and list position are restored only when a sync is pending and a
			// playlist exists.
			if (radio.pendingPlaylistSync) {
				radio.updateList(radio.getListView());
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService keeps its last reference.
		radio.serviceConnected = false;
	}
}
