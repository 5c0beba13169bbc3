package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

/**
 * Receives playlist manager results and installs the new playlist in the activity and, where it
 * applies, the service.
 */
public class Radio48640$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio48640 activity;
	
	// ---------------------------------------------------------------------------
	
	public Radio48640$PlaylistManagerReceiver(Radio48640 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		PlaylistStatus status;

		if ("com.mivorio.dev315366.app311032.Radio48640.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Computed before the playlist is replaced; a service with no playlist counts as
			// playing this one.
			boolean wasPlayingPlaylist = (activity.audioService != null &&
			(activity.audioService.getPlaylist() == null ||
			activity.audioService.getPlaylist().isSameAs(activity.playlist)));
			// Repeat is always reset to OFF on a newly loaded playlist.
			RepeatMode repeatMode = RepeatMode.OFF;
			// Taken before activity.playlist is replaced, so the previous playlist's shuffle mode
			// is kept.
			PlaylistMode playlistMode = activity.getPlaylistMode();
			
			// The manager hands over the result through a static field, not the intent.
			Playlist newPlaylist = Radio48640_PlaylistManager.getCurrentPlaylist();
			
			if (newPlaylist != null)
			{
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				
				// Hand the new playlist to the audio service.
				activity.syncServicePlaylist(activity.playlist);
				
				// Set up the adapter.
				ListView lv = activity.getListView();
				// updateList reuses the existing adapter and may start track 0 when
				// pendingPlaylistSync is set.
				activity.updateList(lv);
				// A loaded playlist is saved straight back. The expanded branch skips this because
				// expandPlaylist already requests SAVE_AFTER_EXPANDING.
				activity.savePlaylist();
				
				// wasPlayingPlaylist can only be true when audioService was non-null, so it is not
				// checked again.
				if (wasPlayingPlaylist)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				
				// After the UI refresh, a paused player on this playlist has its progress timer
				// stopped.
				activity.updateNowPlaying();
				if (activity.audioService != null && activity.isPlayingThisPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					activity.pauseProgressTimer();
				}
			}
		}
		else if ("com.mivorio.dev315366.app311032.Radio48640.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action))
		{
			// With no usable saved playlist, one is built from the resources.
			activity.expandPlaylist();
		}
		else if ("com.mivorio.dev315366.app311032.Radio48640.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action))
		{
			boolean wasPlayingPlaylist = (activity.audioService != null &&
			(activity.audioService.getPlaylist() == null ||
			activity.audioService.getPlaylist().isSameAs(activity.playlist)));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			
			Playlist newPlaylist = Radio48640_PlaylistManager.getCurrentPlaylist();
			
			if (newPlaylist != null)
			{
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				
				// Hand the new playlist to the audio service.
				activity.syncServicePlaylist(activity.playlist);
				
				// Set up the adapter.
				ListView lv = activity.getListView();
				activity.updateList(lv);
				
				if (wasPlayingPlaylist)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			
			// The spinner is hidden even when no playlist came back.
			activity.hideRefreshProgress();
		}
		else if ("com.mivorio.dev315366.app311032.Radio48640.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			
		}
		else if ("com.mivorio.dev315366.app311032.Radio48640.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusText = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS");
			// A missing status extra is ignored. Only ERROR_EXPANDING hides the refresh spinner;
			// other statuses change nothing.
			if (statusText != null)
			{
				// valueOf throws if STATUS is not a PlaylistStatus name.
				status = PlaylistStatus.valueOf(statusText);
				
				switch (status)
				{
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
				}
			}
		}
	}
}
