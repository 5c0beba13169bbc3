/*
 * Handles results from Radio48638_PlaylistManager by installing the manager's current playlist in
 * the activity and keeping the audio service and the list in step with it. Loaded and expanded
 * playlists take the same path: read the manager's static current playlist, reset repeat to OFF,
 * keep the activity's playlist mode, sync the playlist into the service and rebind the list. A
 * failed load starts an expansion, and both the expanded result and an expansion error hide the
 * refresh spinner that expandPlaylist showed.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48638$PlaylistManagerReceiver extends BroadcastReceiver
{
	/**
	 * The activity whose playlist, service reference and helpers each branch uses.
	 */
	final Radio48638 activity;

	public Radio48638$PlaylistManagerReceiver(Radio48638 activity)
	{
		super();
        this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app311032.Radio48638.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // This is computed before activity.playlist is replaced, so it records whether the
            // service had no playlist or was on the old one. Computing it afterwards would compare
            // against the new list instead.
            boolean isCurrentlyPlaying = activity.audioService != null
                                         && (activity.audioService.getPlaylist() == null
                                             || activity.audioService.getPlaylist().isSameAs(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            // The mode is read before the replacement, so the new playlist inherits the mode of
            // the one it replaces, or else the service's mode, or else SEQUENTIAL.
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // The manager hands its result back through this static slot and not through the
            // intent. A null result leaves the activity's playlist untouched.
            Playlist newPlaylist = Radio48638_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null)
            {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                // syncServicePlaylist copies the service's current track index and player state
                // onto the new list before the list is redrawn.
                activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());
                // A loaded playlist is sent straight back for saving. The expanded branch leaves
                // this out because expandPlaylist already asks the manager to save after
                // expanding.
                activity.savePlaylist();

                // The service is rebound explicitly when the earlier check found it on this
                // playlist or with none.
                if (isCurrentlyPlaying)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                activity.updatePlaybackUi();
                // If the service is paused on this playlist, the progress timer is stopped after
                // the UI refresh.
                if (activity.audioService != null
                    && (activity.isPlayingFromThisPlaylist() && activity.audioService.getState() == PlayerState.Paused))
                {
                    if (activity.progressTimer != null)
                    {
                        activity.progressTimer.stop();
                    }
                }
            }
        }
        else if ("com.mivorio.dev315366.app311032.Radio48638.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // Trigger initial playlist expansion
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev315366.app311032.Radio48638.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            boolean isCurrentlyPlaying = activity.audioService != null
                                         && (activity.audioService.getPlaylist() == null
                                             || activity.audioService.getPlaylist().isSameAs(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Radio48638_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null)
            {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());

                if (isCurrentlyPlaying)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }
            // The spinner is hidden whether or not a playlist arrived, so it ends with the
            // expansion.
            activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev315366.app311032.Radio48638.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {

        }
        else if ("com.mivorio.dev315366.app311032.Radio48638.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusText = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS");
            if (statusText != null)
            {
                // valueOf throws on a STATUS name that isn't a PlaylistStatus. Only
                // ERROR_EXPANDING has any effect here.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch (status)
                {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
	}
}
