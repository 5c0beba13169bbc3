package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio service and reconciles the activity's playlist with the one the
 * service already holds.
 */
final class AudioServiceConnection7 implements ServiceConnection
{
	final Radio48628 radio;

	AudioServiceConnection7(Radio48628 radio)
	{
		this.radio = radio;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		// The binder is cast to ServiceBinder, so binding to any other service type throws
		// ClassCastException here.
		radio.audioService = (AudioService)((ServiceBinder)service).getService();
		radio.isBound = true;
		Radio48628.timeDisplayEnabled();
		radio.updateNowPlaying();

		// A paused service blinks the time only when it is playing this activity's playlist.
		if(radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused)
			Radio48628.pauseProgress(radio);

		// See if we need to use this service's playlist instead of our own
		if(radio.playlist != null && radio.audioService != null)
		{
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			if(servicePlaylist != null && servicePlaylist.size() != 0)
			{
				// If the service's playlist has the same items as our playlist, we should use the
				// service's playlist instead of our own.
				if(radio.playlist.matches(servicePlaylist))
				{
					// The activity adopts the service's playlist object, so both sides share one
					// instance from here on.
					radio.playlist = servicePlaylist;
					radio.audioService.refreshPlaylist();
					radio.audioService.setRepeatMode(Radio48628.defaultRepeatMode());

					Radio48628.defaultRepeatMode();
					PlaylistAdapter adapter = ((PlaylistAdapter)radio.getListAdapter());
					if(adapter != null)
						adapter.setPlaylist(servicePlaylist);
				}
			}
			else
			{
				// No playlist is set in the service yet, so set it now
				radio.audioService.setPlaylist(radio.playlist);
				// An empty or null service playlist is replaced by the activity's own.
				radio.audioService.refreshPlaylist();
				radio.audioService.setRepeatMode(Radio48628.defaultRepeatMode());
			}

			// Apply pending sync
			Radio48628.defaultRepeatMode();
			// A pending sync is applied only after the service holds a playlist, so it acts on the
			// shared state.
			if(radio.pendingSync)
			{
				Radio48628.playFirstTrack(radio);
				Radio48628.clearPendingSync(radio);
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		radio.isBound = false;
	}
}
