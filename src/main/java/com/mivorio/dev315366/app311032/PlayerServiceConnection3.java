/*
 * Links Radio48636 to the playback service and reconciles playlists on connect: the service either
 * receives the activity's playlist, or the activity adopts a matching one the service already
 * holds. Repeat mode is set to OFF in both cases, and a pending resume runs only after this
 * reconciliation.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection3
	implements ServiceConnection
{
	final Radio48636 radio;
	
	PlayerServiceConnection3(Radio48636 arg1)
	{
		radio = arg1;
	}
	
	@Override
	public void onServiceConnected(ComponentName arg1, IBinder arg2)
	{
		AudioService sample = (AudioService) ((ServiceBinder)arg2).getService();
		radio.audioService = sample;
		radio.serviceBound = true;
		radio.updatePlaybackUi();
		// When the service is paused on this playlist, the progress updater is stopped.
		if ((radio.audioService != null) && (radio.isPlayingThisPlaylist()) && (radio.audioService.getState() == PlayerState.Paused))
		{
			radio.progressUpdater.stop();
		}
		
		if ((radio.playlist != null) && (radio.audioService != null))
		{
			Playlist playlist = radio.audioService.getPlaylist();
			if ((playlist == null) || (playlist.size() == 0))
			{
				// The service has nothing queued yet, hand it our playlist
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				AudioService sample2 = radio.audioService;
				RepeatMode i = RepeatMode.OFF;
				sample2.setRepeatMode(i);
			}
			else
			{
				// If the lists do not match, neither side changes and repeat mode is left as it
				// was.
				boolean success = radio.playlist.matches(playlist);
				if (success)
				{
					// Adopt the playlist the service already holds
					radio.playlist = playlist;
					radio.audioService.refreshPlaylist();
					AudioService sample3 = radio.audioService;
					RepeatMode i2 = RepeatMode.OFF;
					sample3.setRepeatMode(i2);
					Object adapterClass = radio.getListAdapter();
					PlaylistAdapter theAdapter = (PlaylistAdapter) adapterClass;
					
					if (theAdapter != null)
					{
						theAdapter.setPlaylist(playlist);
					}
				}
			}
			if (radio.pendingResume)
			{
				// Runs after the hand-off, so track 0 refers to the playlist the service now
				// holds.
				radio.playTrack(0);
				radio.pendingResume = false;
			}
		}
	}
	
	@Override
	public void onServiceDisconnected(ComponentName arg1)
	{
		radio.serviceBound = false;
	}
}
