package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes in playlist manager results: a loaded or expanded playlist replaces the activity's
 * playlist and is passed on to the service.
 */
public class Radio48606$PlaylistManagerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev315366.app311032.Radio48606.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Checked before the playlist is swapped: the service follows the new playlist only if
            // it had none or was playing the old one.
            boolean syncExternalPlaylist = ((activity.audioService != null) &&
                    (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist)));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // A null current playlist leaves the activity and the service unchanged.
            Playlist externalPlaylist = Radio48606_PlaylistManager.getCurrentPlaylist();
            if (externalPlaylist != null) {
                // Repeat mode is reset to OFF and the playlist mode comes from getPlaylistMode on
                // every load.
                activity.playlist = externalPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                // The activity playlist is synced before the list is refreshed and saved.
                Radio48606.syncPlaylist(activity, activity.playlist);
                activity.refreshList(activity.getListView());
                // A loaded playlist is saved again right away; expansion already saved it.
                activity.savePlaylist();
                if (syncExternalPlaylist) {
                    // syncExternalPlaylist is true only with a bound service, so audioService is
                    // non-null here.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                activity.updatePlaybackUi();
                // After a load, a paused player on this playlist gets its blinking time back.
                if (activity.audioService != null && activity.isPlayingFromPlaylist()) {
                    if (activity.audioService.getState() == PlayerState.Paused) {
                        if (activity.progressTimer != null) {
                            activity.progressTimer.stop();
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev315366.app311032.Radio48606.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No usable saved playlist, so the tracks are rebuilt from resources.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev315366.app311032.Radio48606.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same pre-swap check as for a load.
            boolean syncExternalPlaylist = ((activity.audioService != null) &&
                    (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist)));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playMode = activity.getPlaylistMode();
            Playlist externalPlaylist = Radio48606_PlaylistManager.getCurrentPlaylist();
            if (externalPlaylist != null) {
                activity.playlist = externalPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playMode);
                Radio48606.syncPlaylist(activity, activity.playlist);
                activity.refreshList(activity.getListView());
                // Unlike a load, an expanded playlist is not saved here and no pause blinking is
                // restarted.
                if (syncExternalPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }
            // The spinner hides even when no playlist came back.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev315366.app311032.Radio48606.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once the playlist is saved
        } else if ("com.mivorio.dev315366.app311032.Radio48606.PlaylistManager.broadcast.ERROR".equals(action)) {
            // A missing status extra is ignored.
            String statusString = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf throws if the status name is unknown; only ERROR_EXPANDING needs
                // handling, to stop the spinner.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;

                    default:
                        break;
                }
            }
        }
    }

    public Radio48606$PlaylistManagerReceiver(Radio48606 activity) {
        this.activity = activity;
    }

    final Radio48606 activity;
}
