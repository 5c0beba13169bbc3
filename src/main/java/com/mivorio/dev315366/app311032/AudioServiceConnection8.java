package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service. Once connected, it updates the now-playing UI and settles which
 * playlist both sides use.
 */
final class AudioServiceConnection8 implements ServiceConnection
{
	final Radio48635 radio;

	AudioServiceConnection8(Radio48635 radio)
	{
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		ServiceBinder binder = (ServiceBinder) service;
		this.radio.audioService = (AudioService) binder.getService();
		this.radio.serviceBound = true;

		this.radio.updateNowPlaying();

		// A paused service on this playlist shows the paused state.
		if ((this.radio.audioService != null) && this.radio.isPlayingThisPlaylist() && (this.radio.audioService.getState() == PlayerState.Paused))
			this.radio.pauseTicker();

		// If we're running a different playlist, use that playlist instead
		if ((this.radio.playlist != null) && (this.radio.audioService != null)){
			Playlist playlist = this.radio.audioService.getPlaylist();
			// An empty or missing service playlist is replaced by ours.
			if ((playlist == null) || (playlist.size() == 0)) {
				// No existing playlist, set the current playlist
				this.radio.audioService.setPlaylist(this.radio.playlist);
				this.radio.audioService.refreshPlaylist();
				this.radio.audioService.setRepeatMode(Radio48635.getRepeatMode());
			} else {
				// Switch to the service playlist, but don't reset the service playlist
				if (this.radio.playlist.matches(playlist)) {
					this.radio.playlist = playlist;
					this.radio.audioService.refreshPlaylist();
					this.radio.audioService.setRepeatMode(Radio48635.getRepeatMode());
					Radio48635.getRepeatMode();
					PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(playlist);
				}
			}
			Radio48635.getRepeatMode();
			
			// A sync requested before the binding was ready runs now, and the flag is then
			// cleared.
			if (this.radio.pendingSync) {
				this.radio.playFirstTrack();
				this.radio.clearPendingSync();
			}
		}
	}

	/**
	 * Only the flag is cleared; audioService keeps its last reference.
	 */
	public final void onServiceDisconnected(ComponentName className)
	{
		this.radio.serviceBound = false;
	}
}
