/*
 * Links Radio48637 to the playback service on connect: it refreshes the now-playing display,
 * pauses the progress timer if the service is paused on this playlist, and reconciles playlists.
 * Either the service takes the activity's playlist, or the activity adopts a matching one the
 * service holds and the adapter is pointed at it. Both paths apply Radio48637.getRepeatMode() to
 * the service.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioPlayerServiceConnection2
	implements ServiceConnection
{
	final Radio48637 radio;
	
	RadioPlayerServiceConnection2(Radio48637 arg1)
	{
		radio = arg1;
	}
	
	@Override
	public void onServiceConnected(ComponentName arg1, IBinder arg2)
	{
		AudioService sample = (AudioService) ((ServiceBinder)arg2).getService();
		radio.audioService = sample;
		radio.serviceBound = true;
		radio.updateNowPlaying();
		if ((radio.audioService != null) && (radio.isServicePlayingPlaylist()) && (radio.audioService.getState() == PlayerState.Paused))
		{
			radio.pauseProgressTimer();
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
				RepeatMode i = Radio48637.getRepeatMode();
				sample2.setRepeatMode(i);
			}
			else
			{
				// When the lists do not match, both stay as they are and no repeat mode is
				// applied.
				boolean success = radio.playlist.matches(playlist);
				if (success)
				{
					// Adopt the playlist the service already holds
					radio.playlist = playlist;
					radio.audioService.refreshPlaylist();
					AudioService sample3 = radio.audioService;
					RepeatMode i2 = Radio48637.getRepeatMode();
					sample3.setRepeatMode(i2);
					Radio48637.getRepeatMode();
					Object adapterClass = radio.getListAdapter();
					PlaylistAdapter theAdapter = (PlaylistAdapter) adapterClass;
					
					if (theAdapter != null)
					{
						theAdapter.setPlaylist(playlist);
					}
				}
			}
			Radio48637.getRepeatMode();
			// needsSync is handled only after reconciliation: it starts playback at track 0 and is
			// then cleared, so it fires once.
			if (radio.needsSync)
			{
				radio.playTrack(0);
				radio.needsSync = false;
			}
		}
	}
	
	@Override
	public void onServiceDisconnected(ComponentName arg1)
	{
		radio.serviceBound = false;
	}
}
