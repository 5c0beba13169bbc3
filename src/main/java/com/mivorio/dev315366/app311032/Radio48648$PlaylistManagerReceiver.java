/*
 * Applies playlist-manager results to the list activity. A loaded or expanded playlist replaces
 * the activity's playlist, gets repeat off and the current shuffle mode, is reconciled with the
 * audio service and redrawn. It is also handed to the service when the service was on the old
 * playlist or had none. A failed load triggers an expansion from resources, and an expansion error
 * only hides the refresh spinner. The new playlist comes from the manager's static
 * current-playlist slot, not from the intent.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48648$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio48648 activity;

    public Radio48648$PlaylistManagerReceiver(Radio48648 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if ("com.mivorio.dev315366.app311032.Radio48648.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Computed before activity.playlist is replaced, because it asks whether the service
            // was following the old playlist or had none; swapping first would compare the service
            // against the new one.
            boolean changeNowPlaying = (activity.audioService != null) &&
                    ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSameAs(activity.playlist));

            RepeatMode repeatMode = RepeatMode.OFF;
            // Read before the swap as well, so the old playlist's shuffle mode carries over while
            // repeat is always reset to off.
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist loadedPlaylist = Radio48648_PlaylistManager.getCurrentPlaylist();

            // A null current playlist leaves the activity untouched.
            if (loadedPlaylist != null)
            {
                activity.playlist = loadedPlaylist;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                // Reconciles the current track index and player state with the service before the
                // list is redrawn.
                activity.syncServicePlaylist(activity.playlist);

                activity.updateListView(activity.getListView());
                // Only a load saves here; for an expansion, expandPlaylist already asked the
                // manager to save after expanding.
                activity.savePlaylist();

                if (changeNowPlaying)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }

                activity.refreshPlaybackUi();

                // A paused service on this playlist restarts the blinking time display, which
                // refreshPlaybackUi does not handle.
                if ((activity.audioService != null) && (activity.isServicePlayingPlaylist() && (activity.audioService.getState() == PlayerState.Paused)))
                {
                    activity.startBlinking();
                }
            }
        }

        else if ("com.mivorio.dev315366.app311032.Radio48648.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // No saved playlist was usable, so it is rebuilt from resources; the result comes back
            // as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        }

        else if ("com.mivorio.dev315366.app311032.Radio48648.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            boolean changeNowPlaying = (activity.audioService != null) &&
                    ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSameAs(activity.playlist));

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist loadedPlaylist = Radio48648_PlaylistManager.getCurrentPlaylist();

            if (loadedPlaylist != null)
            {
                activity.playlist = loadedPlaylist;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.updateListView(activity.getListView());

                if (changeNowPlaying)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }

            // Runs even when no playlist came back, so the spinner started by expandPlaylist is
            // hidden in either case.
            activity.hideRefreshSpinner();
        }

        else if ("com.mivorio.dev315366.app311032.Radio48648.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        }

        else if ("com.mivorio.dev315366.app311032.Radio48648.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusText = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS");

            if (statusText != null)
            {
                // valueOf throws for a status name that is not a PlaylistStatus constant; only
                // ERROR_EXPANDING has any effect.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);

                switch (status)
                {
                    case ERROR_EXPANDING:
                        activity.hideRefreshSpinner();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
