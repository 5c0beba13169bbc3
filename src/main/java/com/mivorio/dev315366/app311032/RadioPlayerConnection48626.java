/*
 * Service connection for the audio player. On connect it stores the service, marks it bound,
 * refreshes the now playing display and reconciles playlists: an empty service playlist is
 * replaced by the activity's, while a matching one is adopted by the activity and its adapter so
 * both use the service's instance; in either case the list is refreshed and repeat is turned off.
 * Disconnect only clears the bound flag.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioPlayerConnection48626 implements ServiceConnection {
    final Radio48626 radio;

    RadioPlayerConnection48626(Radio48626 radio) {
        this.radio = radio;
    }

    @Override public final void onServiceConnected(ComponentName className, IBinder iBinder) {
        this.radio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.radio.serviceBound = true;
        this.radio.updateNowPlaying();
        // The time blinks on reconnect only when the service is paused on this same playlist.
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() ==
                PlayerState.Paused) {
            this.radio.progressTicker.stop();
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist playlist = this.radio.audioService.getPlaylist();
            // A non-empty service playlist that does not match is left untouched, so whatever the
            // service holds keeps playing.
            if (playlist == null || playlist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setRepeatMode(RepeatMode.OFF);
            } else if (this.radio.playlist.matches(playlist)) {
                this.radio.playlist = playlist;
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setRepeatMode(RepeatMode.OFF);
                // The adapter gets the same adopted instance so the list shows the service's copy;
                // it may be null if no list is attached.
                PlaylistAdapter listAdapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }
            // Checked after reconciliation so refreshList works with the final playlist.
            if (this.radio.needsPlaylistSync) {
                this.radio.refreshList(this.radio.getListView());
            }
        }
    }

    @Override public final void onServiceDisconnected(ComponentName componentName) {
        this.radio.serviceBound = false;
    }
}
