/*
 * Applies the playlist manager's results to a Radio48613 activity. A loaded or expanded list
 * replaces the activity's playlist, takes the default repeat mode and the current playlist mode,
 * is merged into the audio service with syncPlaylist and is shown in the list view. When no saved
 * list could be loaded, an expand request is sent instead. Expansion completion and expansion
 * errors hide the refresh progress.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48613$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio48613 radio;

    /**
     * Keeps the activity it was created for; Radio48613.onStart registers one instance and onStop
     * unregisters it.
     */
    public Radio48613$PlaylistManagerReceiver(final Radio48613 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // newPlaylist stays true only while the service exists and holds either no playlist or one
        // matching the activity's. Because it is false whenever audioService is null, it also
        // guards the later audioService calls, which run only when it is true.
        boolean newPlaylist = true;
        String action = intent.getAction();
        Playlist newList;
        if ("com.mivorio.dev315366.app311032.Radio48613.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            if (radio.audioService == null || (radio.audioService.getPlaylist() != null
                    && !radio.audioService.getPlaylist().matches(radio.playlist))) {
                newPlaylist = false;
            }
            // Repeat mode resets to OFF on every load. The playlist mode is read before the
            // playlist field is replaced, so the previous list's mode carries over to the new one.
            RepeatMode repeatMode = Radio48613.getDefaultRepeatMode();
            PlaylistMode playlistMode = radio.getPlaylistMode();
            // The list comes from the manager's static holder rather than from the intent; null
            // leaves the activity's playlist and the service untouched.
            newList = Radio48613_PlaylistManager.getPlaylist();
            if (newList != null) {
                radio.playlist = newList;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                Radio48613.syncPlaylist(radio, radio.playlist);
                Radio48613.showPlaylist(radio, radio.getListView());
                // Only this loaded branch sends a save request for the list.
                radio.savePlaylist();
                if (newPlaylist) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
                Radio48613.isSeekEnabled();
                Radio48613.isTimeDisplayEnabled();
                radio.updateNowPlaying();
                // A service paused on this list stops the progress ticker, matching what the
                // Paused state broadcast does.
                if (radio.audioService != null && radio.isPlayingThisPlaylist()
                        && radio.audioService.getState() == PlayerState.Paused) {
                    Radio48613.startTimeBlink(radio);
                }
                Radio48613.isCachingEnabled();
            }
        } else if ("com.mivorio.dev315366.app311032.Radio48613.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No saved list was available, so the activity asks for the list to be built from its
            // resource arrays through an EXPAND request.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev315366.app311032.Radio48613.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            if (radio.audioService == null || (radio.audioService.getPlaylist() != null
                    && !radio.audioService.getPlaylist().matches(radio.playlist))) {
                newPlaylist = false;
            }
            RepeatMode repeatMode = Radio48613.getDefaultRepeatMode();
            PlaylistMode playlistMode = radio.getPlaylistMode();
            newList = Radio48613_PlaylistManager.getPlaylist();
            if (newList != null) {
                radio.playlist = newList;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                Radio48613.syncPlaylist(radio, radio.playlist);
                Radio48613.showPlaylist(radio, radio.getListView());
                if (newPlaylist) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
                Radio48613.isCachingEnabled();
            }
            // Runs even when the manager holds no list, so the refresh spinner comes down after
            // every EXPANDED broadcast.
            radio.hideRefreshProgress();
        } else if ("com.mivorio.dev315366.app311032.Radio48613.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.mivorio.dev315366.app311032.Radio48613.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusText = intent
                    .getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // valueOf throws for an unknown status name; of the known statuses only
                // ERROR_EXPANDING changes anything, by hiding the refresh progress.
                PlaylistStatus status = PlaylistStatus
                        .valueOf(statusText);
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
