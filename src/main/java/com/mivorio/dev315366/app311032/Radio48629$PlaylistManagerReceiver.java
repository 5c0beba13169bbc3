/*
 * Applies results from the playlist manager service to the activity. A loaded or expanded playlist
 * replaces the activity's playlist, gets repeat set to OFF and the current shuffle mode, is handed
 * to the audio service and redrawn in the list. A failed load falls back to expanding the playlist
 * from resources, and an expansion result or expansion error hides the refresh spinner. The new
 * playlist is read from the manager's static getter rather than from the intent, so the broadcast
 * only signals that it is ready.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A broadcast receiver for Intents sent by Radio48629_PlaylistManager. */
public class Radio48629$PlaylistManagerReceiver extends BroadcastReceiver
{
    /**
     * The activity whose playlist, list and spinner are updated; fixed at construction.
     */
    final Radio48629 activity;

    public Radio48629$PlaylistManagerReceiver(Radio48629 activity_)
    {
        activity = activity_;
    }

    /** {@inheritDoc} */
    @Override
    public void onReceive( Context context, Intent intent )
    {
        final String action = intent.getAction();

        if ("com.mivorio.dev315366.app311032.Radio48629.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Computed before the activity's playlist is replaced, so it compares the service's
            // playlist with the old one; a service with no playlist counts as the same.
            boolean samePlaylistStation = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));

            // Repeat is reset to OFF on every load, whatever was set before.
            final RepeatMode repeatMode = RepeatMode.OFF;
            // Read before the swap, so the shuffle mode comes from the previous playlist, else
            // from the service, else SEQUENTIAL.
            final PlaylistMode playMode = activity.getPlaylistMode();

            // When the manager holds no playlist nothing below changes.
            Playlist language = Radio48629_PlaylistManager.getPlaylist();

            if (language != null)
            {
                activity.playlist = language;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playMode);

                // Tries to keep the service's current track selected in the new playlist before
                // the service receives it.
                activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());
                // Only the load path saves back through the manager; the expand path relies on the
                // SAVE_AFTER_EXPANDING extra set in expandPlaylist.
                activity.savePlaylist();

                if (samePlaylistStation)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }

                // Update the track info
                activity.updatePlaybackUi();

                // When the service is paused on this playlist the progress timer is stopped so the
                // time display does not run on.
                if (activity.audioService != null && activity.isPlayingThisPlaylist() &&
                        activity.audioService.getState() == PlayerState.Paused)
                {
                    if (activity.progressUpdater != null)
                    {
                        activity.progressUpdater.stop();
                    }
                }
            }
        }
        else if ("com.mivorio.dev315366.app311032.Radio48629.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // A failed load falls back to rebuilding the playlist from resources, which shows the
            // spinner and sends an EXPAND request.
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev315366.app311032.Radio48629.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // Same steps as the loaded case except the save and the paused-timer check; the
            // spinner is hidden even when no playlist came back.
            boolean samePlaylistStation = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));

            final RepeatMode repeatMode = RepeatMode.OFF;

            final PlaylistMode playMode = activity.getPlaylistMode();

            Playlist language = Radio48629_PlaylistManager.getPlaylist();
            if (language != null)
            {
                activity.playlist = language;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());

                if (samePlaylistStation)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }

            // The playlist has been retrieved, so hide the progress indicator.
            activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev315366.app311032.Radio48629.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
            // Nothing to do
        }
        else if ("com.mivorio.dev315366.app311032.Radio48629.PlaylistManager.broadcast.ERROR".equals(action))
        {
            final String stat = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS");
            if (stat != null)
            {
                // valueOf throws for an unknown status name; only ERROR_EXPANDING gets a reaction,
                // clearing the spinner that expandPlaylist showed.
                final PlaylistStatus status = PlaylistStatus.valueOf(stat);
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
