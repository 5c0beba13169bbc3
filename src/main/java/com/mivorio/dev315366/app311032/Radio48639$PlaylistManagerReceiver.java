/*
 * Reacts to the playlist manager service's broadcasts for the radio activity, finishing the
 * load-then-expand flow that the activity starts. A LOAD request ends in PLAYLIST_LOADED or
 * PLAYLIST_NOT_LOADED; the latter makes the activity send EXPAND, which ends in PLAYLIST_EXPANDED
 * or an ERROR broadcast. On both success paths the finished playlist is read from the manager's
 * static current playlist, repeat is forced off, the activity's playlist mode is kept, and the
 * playlist is handed to the audio service and the list view. Every expansion outcome that reaches
 * this receiver, success or ERROR_EXPANDING, hides the refresh spinner.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48639$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Owning activity whose playlist, service and list view this receiver updates.
     */
    final Radio48639 activity;

    public Radio48639$PlaylistManagerReceiver(Radio48639 radio) {
        super();
        activity = radio;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean playlistChanged;
        final String actionString = intent.getAction();
        if ("com.mivorio.dev315366.app311032.Radio48639.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(actionString)) {
            playlistChanged = false;
            if (activity.mAudioService != null) {
                // True when the service has no playlist or already holds one the activity's
                // playlist is the same as; with no service it stays false, so the setPlaylist call
                // below is reached only when a service exists.
                playlistChanged = activity.mAudioService.getPlaylist() == null ||
                        activity.mAudioService.getPlaylist().isSameAs(activity.mPlaylist);
            }
            // Repeat mode is reset to OFF on every load.
            RepeatMode repeatMode = RepeatMode.OFF;
            // Read before mPlaylist is replaced, so the mode comes from the previous playlist when
            // one exists and carries over to the loaded one.
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // The loaded playlist is passed through the manager's static slot rather than through
            // the intent.
            Playlist pl = Radio48639_PlaylistManager.getCurrentPlaylist();
            if (pl != null) {
                activity.mPlaylist = pl;
                activity.mPlaylist.setRepeatMode(repeatMode);
                activity.mPlaylist.setPlaylistMode(playlistMode);
                // updateServicePlaylist keeps the service's current track selected in the new
                // playlist before the list is redrawn.
                activity.updateServicePlaylist(activity.mPlaylist);
                activity.refreshListView(activity.getListView());
                // Persists the loaded playlist through the manager's SAVE action.
                activity.savePlaylist();
                if (playlistChanged) {
                    activity.mAudioService.setPlaylist(activity.mPlaylist);
                    activity.mAudioService.refreshPlaylist();
                }
                activity.updateNowPlaying();
                if (activity.mAudioService != null) {
                    // A paused player keeps its time label frozen after the reload.
                    if (activity.isPlayingPlaylist()) {
                        if (activity.mAudioService.getState() == PlayerState.Paused) {
                            if (activity.timeBlinker != null) {
                                activity.timeBlinker.stop();
                            }
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev315366.app311032.Radio48639.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(actionString)) {
            // No stored playlist could be loaded, so it is built afresh from the resource arrays.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev315366.app311032.Radio48639.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(actionString)) {
            // Same flow as the loaded case, but without saving, since the expand request itself
            // asks the manager to save.
            playlistChanged = false;
            if (activity.mAudioService != null) {
                playlistChanged = activity.mAudioService.getPlaylist() == null ||
                        activity.mAudioService.getPlaylist().isSameAs(activity.mPlaylist);
            }
            RepeatMode rm = RepeatMode.OFF;
            PlaylistMode pm = activity.getPlaylistMode();
            Playlist pl = Radio48639_PlaylistManager.getCurrentPlaylist();
            if (pl != null) {
                activity.mPlaylist = pl;
                activity.mPlaylist.setRepeatMode(rm);
                activity.mPlaylist.setPlaylistMode(pm);
                activity.updateServicePlaylist(activity.mPlaylist);
                activity.refreshListView(activity.getListView());
                if (playlistChanged) {
                    activity.mAudioService.setPlaylist(activity.mPlaylist);
                    activity.mAudioService.refreshPlaylist();
                }
            }
            // Hidden whether or not a playlist came back, so the spinner never stays after the
            // expansion ends.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev315366.app311032.Radio48639.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(actionString)) {
        } else if ("com.mivorio.dev315366.app311032.Radio48639.PlaylistManager.broadcast.ERROR".equals(actionString)) {
            String statusString =
                    intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // The status extra must name a PlaylistStatus constant, or valueOf throws.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    case ERROR_EXPANDING:
                        // Only a failed expansion ends the spinner; other error statuses are
                        // ignored here.
                        activity.hideRefreshProgress();
                        break;
                    default:
                }
            }
        }
    }
}
