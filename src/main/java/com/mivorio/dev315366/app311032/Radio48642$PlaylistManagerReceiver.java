package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists that the manager has loaded or expanded, and reacts to its errors.
 */
public class Radio48642$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio48642 activity;

    public Radio48642$PlaylistManagerReceiver(Radio48642 radio)
    {
        super();
        activity = radio;
    }

    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // SAVED and any unmatched action change nothing. NOT_LOADED falls back to expanding from
        // the resource arrays.
        if("com.mivorio.dev315366.app311032.Radio48642.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Computed before activity.playlist is replaced. It is true when the service has no
            // playlist or holds the old one.
            boolean playFirst = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
            // Repeat mode is forced to OFF, whatever was chosen before. getPlaylistMode still
            // reads the old playlist here, because the field is replaced only below.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // The playlist comes from the manager's static slot. When it is null, the list, the
            // service and the UI are left as they are.
            Playlist loadedPlaylist = Radio48642_PlaylistManager.getPlaylist();
            if(loadedPlaylist != null)
            {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                // Only the loaded branch saves right away. Expansion was already asked to save
                // itself.
                activity.savePlaylist();
                if(playFirst)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                activity.updatePlaybackUi();
                // If the service is paused on this playlist, the timer is stopped again so the
                // time keeps blinking after the refresh.
                if(activity.audioService != null && activity.isPlayingCurrentPlaylist() && activity.audioService.getState() == PlayerState.Paused && activity.progressTimer != null)
                    activity.progressTimer.stop();
            }
        } else
        if("com.mivorio.dev315366.app311032.Radio48642.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            activity.expandPlaylist();
        else
        if("com.mivorio.dev315366.app311032.Radio48642.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            boolean playFirst = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
            // As in the loaded branch, repeat resets to OFF and the mode comes from the playlist
            // being replaced.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist loadedPlaylist = Radio48642_PlaylistManager.getPlaylist();
            if(loadedPlaylist != null)
            {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                // Unlike the loaded branch, the expanded result does not refresh the playback UI
                // or the timer.
                if(playFirst)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }
            // The spinner is hidden even when no playlist came back.
            activity.hideRefreshProgress();
        } else
        if(!"com.mivorio.dev315366.app311032.Radio48642.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
            && "com.mivorio.dev315366.app311032.Radio48642.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusStr = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS");
            // Without a status extra nothing happens, and the spinner stays.
            if(statusStr != null)
            {
                // valueOf throws on an unknown status name. Only ERROR_EXPANDING acts, by hiding
                // the spinner.
                PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                switch(status)
                {
                default:
                    break;

                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;
                }
            }
        }
    }
}
