/*
 * Handles the playlist manager service's broadcasts for the owning Radio48636 screen. On a loaded
 * or expanded result, the playlist is taken from Radio48636_PlaylistManager.getCurrentPlaylist(),
 * given repeat OFF and the screen's shuffle mode, reconciled with what the bound audio service
 * holds, pushed back into the service and shown in the list. A NOT_LOADED result starts an
 * expansion, and that request comes back here as EXPANDED or as an ERROR with status
 * ERROR_EXPANDING, both of which hide the refresh spinner. The loaded branch additionally saves
 * the playlist, refreshes the playback controls and stops the updater for a paused service.
 * PLAYLIST_SAVED is accepted without any change.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48636$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio48636 radio;
    
    public Radio48636$PlaylistManagerReceiver(final Radio48636 radio) {
        this.radio = radio;
    }
    
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev315366.app311032.Radio48636.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // updateService is decided against the old playlist before it is replaced. It is true
            // when a service is bound and holds either no playlist or one isSameAs the screen's
            // current one. Example: the service holds a playlist that is not isSameAs this one, so
            // the flag is false and the push near the end is skipped.
            boolean updateService;
            if (this.radio.audioService == null) {
                updateService = false;
            }
            else {
                updateService = true;
                if (this.radio.audioService.getPlaylist() != null) {
                    if (!this.radio.audioService.getPlaylist().isSameAs(this.radio.playlist)) {
                        updateService = false;
                    }
                }
            }
            final RepeatMode repeatMode = RepeatMode.OFF;
            // getPlaylistMode() still reads the old playlist here, so the previous shuffle choice
            // carries over to the new instance.
            final PlaylistMode playlistMode = this.radio.getPlaylistMode();
            final Playlist loaded = Radio48636_PlaylistManager.getCurrentPlaylist();
            if (loaded != null) {
                this.radio.playlist = loaded;
                this.radio.playlist.setRepeatMode(repeatMode);
                this.radio.playlist.setPlaylistMode(playlistMode);
                // The labelled block lets a service holding a different playlist skip the
                // hand-over. break syncPlaylist jumps past setPlaylist and refreshPlaylist, so
                // whatever the service is playing is left alone. A service with no playlist yet
                // simply receives the new one.
                syncPlaylist: {
                    if (this.radio.audioService != null && this.radio.playlist != null) {
                        final Playlist servicePlaylist = this.radio.audioService.getPlaylist();
                        if (servicePlaylist != null) {
                            Playlist.checkState();
                            // When the service's copy is the same playlist but does not match the
                            // fresh one, the current track is carried over. The service's own
                            // index is kept if it still points at the item being played; otherwise
                            // the item is searched in the new list, first by identity and then by
                            // uri. Example: the played item now sits at position 5, the stored
                            // index 3 points elsewhere, indexOf returns 5 and that becomes
                            // current. An index that isValidIndex rejects leaves the loaded index
                            // unchanged.
                            if (!servicePlaylist.matches(this.radio.playlist)) {
                                if (!servicePlaylist.isSameAs(this.radio.playlist)) {
                                    break syncPlaylist;
                                }
                                int index = servicePlaylist.getCurrentIndex();
                                if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), this.radio.audioService.getCurrentItem())) {
                                    final AudioItem currentItem = this.radio.audioService.getCurrentItem();
                                    if (currentItem != null) {
                                        index = this.radio.playlist.indexOf(currentItem);
                                        if (index == -1) {
                                            index = this.radio.playlist.indexOfUri(currentItem.getUri());
                                        }
                                    }
                                    else {
                                        index = -1;
                                    }
                                }
                                if (this.radio.playlist.isValidIndex(index)) {
                                    this.radio.playlist.setCurrentIndex(index);
                                }
                            }
                            // Copying the service's player state lets the rows show the same
                            // playing or paused state as the service.
                            this.radio.playlist.setPlayerState(this.radio.audioService.getState());
                        }
                        this.radio.audioService.setPlaylist(this.radio.playlist);
                        this.radio.audioService.refreshPlaylist();
                    }
                }
                // updateList installs the new playlist in the adapter and may start the first
                // track when pendingResume is set.
                this.radio.updateList(this.radio.getListView());
                // The reconciled playlist is written back to the JSON file through the manager
                // service.
                this.radio.savePlaylist();
                if (updateService) {
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.refreshPlaylist();
                }
                this.radio.updatePlaybackUi();
                // updatePlaybackUi can schedule a progress tick, so afterwards a paused service on
                // this playlist has its updater stopped.
                if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlayerState.Paused && this.radio.progressUpdater != null) {
                    this.radio.progressUpdater.stop();
                }
            }
        }
        else if ("com.mivorio.dev315366.app311032.Radio48636.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No stored playlist could be used, so one is built from the resource arrays; the
            // expansion's result returns to the branch below.
            this.radio.expandPlaylist();
        }
        else if ("com.mivorio.dev315366.app311032.Radio48636.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same reconciliation as for a loaded playlist. It does no explicit save here, because
            // the expand request already carries SAVE_AFTER_EXPANDING, and it does no
            // playback-control refresh.
            boolean updateService2;
            if (this.radio.audioService == null) {
                updateService2 = false;
            }
            else {
                updateService2 = true;
                if (this.radio.audioService.getPlaylist() != null) {
                    if (!this.radio.audioService.getPlaylist().isSameAs(this.radio.playlist)) {
                        updateService2 = false;
                    }
                }
            }
            final RepeatMode repeatMode2 = RepeatMode.OFF;
            final PlaylistMode playlistMode2 = this.radio.getPlaylistMode();
            final Playlist expanded = Radio48636_PlaylistManager.getCurrentPlaylist();
            if (expanded != null) {
                this.radio.playlist = expanded;
                this.radio.playlist.setRepeatMode(repeatMode2);
                this.radio.playlist.setPlaylistMode(playlistMode2);
                syncPlaylist: {
                    if (this.radio.audioService != null && this.radio.playlist != null) {
                        final Playlist servicePlaylist2 = this.radio.audioService.getPlaylist();
                        if (servicePlaylist2 != null) {
                            Playlist.checkState();
                            if (!servicePlaylist2.matches(this.radio.playlist)) {
                                if (!servicePlaylist2.isSameAs(this.radio.playlist)) {
                                    break syncPlaylist;
                                }
                                int index2 = servicePlaylist2.getCurrentIndex();
                                if (index2 == -1 || !AudioItem.isSame(servicePlaylist2.getItem(index2), this.radio.audioService.getCurrentItem())) {
                                    final AudioItem currentItem2 = this.radio.audioService.getCurrentItem();
                                    if (currentItem2 != null) {
                                        index2 = this.radio.playlist.indexOf(currentItem2);
                                        if (index2 == -1) {
                                            index2 = this.radio.playlist.indexOfUri(currentItem2.getUri());
                                        }
                                    }
                                    else {
                                        index2 = -1;
                                    }
                                }
                                if (this.radio.playlist.isValidIndex(index2)) {
                                    this.radio.playlist.setCurrentIndex(index2);
                                }
                            }
                            this.radio.playlist.setPlayerState(this.radio.audioService.getState());
                        }
                        this.radio.audioService.setPlaylist(this.radio.playlist);
                        this.radio.audioService.refreshPlaylist();
                    }
                }
                this.radio.updateList(this.radio.getListView());
                if (updateService2) {
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.refreshPlaylist();
                }
            }
            // The spinner started by expandPlaylist is hidden even when no playlist came back.
            this.radio.hideRefreshIndicator();
        }
        else if (!"com.mivorio.dev315366.app311032.Radio48636.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            if ("com.mivorio.dev315366.app311032.Radio48636.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String stringExtra = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS");
                if (stringExtra != null) {
                    switch (PlaylistStatus.valueOf(stringExtra)) {
                        case ERROR_EXPANDING:
                            this.radio.hideRefreshIndicator();
                            break;
                    }
                }
            }
        }
    }
}
