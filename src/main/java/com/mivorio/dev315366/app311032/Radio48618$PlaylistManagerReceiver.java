/*
 * Applies playlist manager broadcasts to the radio activity. A loaded or expanded playlist is
 * taken from the manager's static current playlist and given repeat OFF and the activity's
 * playlist mode. It is then synced with the audio service and shown in the list. A failed load
 * starts an expansion, and the finished expansion or an expansion error hides the refresh
 * progress. The service is switched to the new playlist object only if, before the swap, it had no
 * playlist or was on the same playlist, so playback of another playlist is left alone.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48618$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The activity this receiver reports to.
     */
    final Radio48618 radio;

    /**
     * Constructs a BroadcastReceiver that listens for playlist manager events
     * and forwards them to the radio activity.
     */
    public Radio48618$PlaylistManagerReceiver(final Radio48618 activity) {
        radio = activity;
    }

    @Override public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev315366.app311032.Radio48618.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
             // This is computed before radio.playlist is replaced, so it compares against the old
             // playlist. It is true when the service has no playlist or holds one that isSameAs
             // the activity's.
             boolean restartPlayback = (radio.audioService != null)
                    && ((radio.audioService.getPlaylist() == null)
                    || (radio.audioService.getPlaylist().isSameAs(radio.playlist)));
            final RepeatMode repeatMode;
            final PlaylistMode playlistMode;
            // Repeat is always reset to OFF, while the playlist mode carries over from the
            // activity's current playlist or from the service.
            repeatMode = RepeatMode.OFF;
            playlistMode = radio.getPlaylistMode();
            // The manager hands its result over through a static current playlist; a null result
            // leaves the activity unchanged.
            final Playlist result = Radio48618_PlaylistManager.getCurrentPlaylist();
            if (result != null) {
                radio.playlist = result;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                // Syncing before the list update copies the service's current index and player
                // state into the new playlist, so the list can show the playing row.
                Radio48618.syncServicePlaylist(radio, radio.playlist);
                radio.updateList(radio.getListView());
                // Only a load saves the playlist again here; an expansion is requested with a
                // save-after-expanding extra instead.
                radio.savePlaylist();
                if (restartPlayback) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
                radio.updateNowPlaying();
                // A paused service on this playlist gets startTimeBlink again, because
                // updateNowPlaying does not call it.
                if ((radio.audioService != null)
                        && radio.isPlayingThisPlaylist()
                        && (radio.audioService.getState() == PlayerState.Paused)) {
                    Radio48618.startTimeBlink(radio);
                }
            }
        } else if ("com.mivorio.dev315366.app311032.Radio48618.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no saved playlist, expandPlaylist rebuilds it from resources, and the manager
            // later answers with PLAYLIST_EXPANDED.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev315366.app311032.Radio48618.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
             boolean restartPlayback = (radio.audioService != null)
                    && ((radio.audioService.getPlaylist() == null)
                    || (radio.audioService.getPlaylist().isSameAs(radio.playlist)));
            final RepeatMode repeatMode;
            final PlaylistMode playlistMode;
            repeatMode = RepeatMode.OFF;
            playlistMode = radio.getPlaylistMode();
            final Playlist result = Radio48618_PlaylistManager.getCurrentPlaylist();
            if (result != null) {
                radio.playlist = result;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                Radio48618.syncServicePlaylist(radio, radio.playlist);
                radio.updateList(radio.getListView());
                if (restartPlayback) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
            }
            // Progress is hidden even when no playlist came back, so the refresh spinner does not
            // stay on after an expansion finishes.
            radio.hideRefreshProgress();
        } else if (!"com.mivorio.dev315366.app311032.Radio48618.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev315366.app311032.Radio48618.PlaylistManager.broadcast.ERROR".equals(action)) {
            // PLAYLIST_SAVED is ignored. ERROR carries a PlaylistStatus name, valueOf throws on an
            // unknown name, and only ERROR_EXPANDING hides the progress.
            final String statusText = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                final PlaylistStatus status = PlaylistStatus.valueOf(statusText);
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
