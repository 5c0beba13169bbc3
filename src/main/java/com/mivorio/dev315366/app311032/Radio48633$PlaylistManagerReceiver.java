/*
 * Applies the results of Radio48633_PlaylistManager's background load and expand work to the
 * Radio48633 screen. The manager service broadcasts an action. The finished Playlist itself is
 * taken from the manager's static getCurrentPlaylist, and this receiver installs it as
 * radio.playlist, refreshes the list and passes it on to the bound AudioService.
 * PLAYLIST_NOT_LOADED starts an expand as a fallback. PLAYLIST_EXPANDED and an ERROR_EXPANDING
 * status both stop the refresh spinner. The activity registers this receiver in onStart and
 * unregisters it in onStop, so broadcasts sent while the screen is stopped are not handled here.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48633$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio48633 radio;
	
	public Radio48633$PlaylistManagerReceiver(Radio48633 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		if ("com.mivorio.dev315366.app311032.Radio48633.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Resend the playlist to the service when the service has
			// no playlist or is already playing this screen's playlist
			final AudioService audioService = radio.audioService;
			// needPlayback is computed before radio.playlist is replaced, so isSameAs compares the
			// service's playlist with the list that was shown before the load.
			boolean needPlayback = audioService != null
					&& (audioService.getPlaylist() == null
							|| audioService.getPlaylist().isSameAs(radio.playlist));
			// A loaded list always starts with repeat OFF, but it keeps the screen's current
			// shuffle mode.
			RepeatMode repeatMode = RepeatMode.OFF;
			final PlaylistMode playlistMode = radio.getPlaylistMode();
			final Playlist loadedPlaylist = Radio48633_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				radio.playlist = loadedPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				
				// The list is synced to the service before the adapter refresh, because
				// syncServicePlaylist may move the current index to the track the service is
				// playing.
				radio.syncServicePlaylist(radio.playlist);
				radio.refreshList(radio.getListView());
	
				// Only a loaded list is written back here. An expanded list is saved by the
				// manager, because expandPlaylist asks for SAVE_AFTER_EXPANDING.
				radio.savePlaylist();
				if (needPlayback) {
					audioService.setPlaylist(radio.playlist);
					audioService.refreshPlaylist();
				}
				
				radio.updateNowPlaying();
		
				// If the service is paused on this list, the blink timer is stopped so that the
				// time display does not animate.
				if (radio.audioService != null && radio.isServicePlayingPlaylist()) {
					if (radio.audioService.getState() == PlayerState.Paused) {
						if (radio.positionTimer != null) {
							radio.positionTimer.stop();
						}
					}
				}
			}
		}
		else if ("com.mivorio.dev315366.app311032.Radio48633.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// When no saved playlist could be loaded, the list is built again from the track
			// resources through an expand request.
			radio.expandPlaylist();
		}
		else if ("com.mivorio.dev315366.app311032.Radio48633.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// Resend the playlist to the service when the service has
			// no playlist or is already playing this screen's playlist
			final AudioService audioService = radio.audioService;
			boolean needPlayback = audioService != null
					&& (audioService.getPlaylist() == null
							|| audioService.getPlaylist().isSameAs(radio.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			final PlaylistMode playlistMode = radio.getPlaylistMode();
			final Playlist loadedPlaylist = Radio48633_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				radio.playlist = loadedPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
	
				radio.syncServicePlaylist(radio.playlist);
				radio.refreshList(radio.getListView());
	
				if (needPlayback) {
					audioService.setPlaylist(radio.playlist);
					audioService.refreshPlaylist();
				}
			}
			// The spinner is hidden even when no expanded playlist is available, so the refresh
			// action never stays busy.
			radio.hideRefreshProgress();
		}
		else if (!"com.mivorio.dev315366.app311032.Radio48633.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.mivorio.dev315366.app311032.Radio48633.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusName = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// STATUS must name a PlaylistStatus constant, because valueOf throws on an unknown
				// name.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
					case ERROR_EXPANDING: 
						radio.hideRefreshProgress();
						break;

					default:
						break;
				}
			}
		}
	}
}
