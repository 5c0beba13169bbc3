package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio service and reconciles the playlists the two hold.
 */
final class Radio48653AudioServiceConnection
	implements ServiceConnection
{
	final Radio48653 radio;
	
	Radio48653AudioServiceConnection(Radio48653 arg1)
	{
		radio = arg1;
	}
	
	@Override
	public void onServiceConnected(ComponentName arg1, IBinder arg2)
	{
		// The binder must be a ServiceBinder whose service is an AudioService, or this cast
		// throws.
		radio.audioService = (AudioService) ((ServiceBinder)arg2).getService();
		radio.serviceBound = true;
		radio.updateNowPlaying();
		// A paused player on this playlist blinks the time.
		if ((radio.audioService != null) && (radio.isPlayingThisPlaylist()) && (radio.audioService.getState() == PlayerState.Paused))
		{
			// Stopping updates here keeps the time label fixed at the paused position.
			radio.stopProgressUpdates();
		}
		
		if ((radio.playlist != null) && (radio.audioService != null))
		{
			Playlist playlist = radio.audioService.getPlaylist();
			// A null or empty service playlist is replaced by the activity's playlist.
			if ((playlist == null) || (playlist.size() == 0))
			{
				// The service receives this activity's list with repeat turned off.
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setRepeatMode(RepeatMode.OFF);
			}
			// When the service holds a different, non-matching playlist, it is left alone and the
			// activity keeps its own.
			else if (radio.playlist.matches(playlist))
			{
				// Adopt the playlist the service already holds
				radio.playlist = playlist;
				// Activity and service now hold one object, so changes through either reference
				// affect the same list.
				radio.audioService.refreshPlaylist();
				radio.audioService.setRepeatMode(RepeatMode.OFF);
				// The adapter is repointed so the rows show the adopted list, not the replaced
				// one.
				PlaylistAdapter theAdapter = (PlaylistAdapter) radio.getListAdapter();
				if (theAdapter != null)
				{
					theAdapter.setPlaylist(playlist);
				}
			}
			// Work deferred until the service was bound runs now.
			if (radio.pendingServiceSync)
			{
				// This sits inside the playlist check, so with no activity playlist the pending
				// work is skipped on this connect.
				radio.refreshListAdapter(radio.getListView());
			}
		}
	}
	
	@Override
	public void onServiceDisconnected(ComponentName arg1)
	{
		radio.serviceBound = false;
	}
}
