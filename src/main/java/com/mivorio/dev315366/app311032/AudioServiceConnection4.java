/*
 * Binds the Radio48651 screen to the playback service. On connect it stores the service, marks it
 * bound and refreshes the now-playing view, then reconciles playlists so the screen and the
 * service share one. On disconnect only the bound flag is cleared, so radio.audioService keeps its
 * last value.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection4 implements ServiceConnection {
    final Radio48651 radio;

    AudioServiceConnection4(Radio48651 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // The cast assumes the binder is a ServiceBinder; any other binder type throws
        // ClassCastException here.
        ServiceBinder sb = (ServiceBinder) binder;
        radio.audioService = (AudioService) sb.getService();
        radio.serviceBound = true;
        radio.updateNowPlaying();
        // A paused service that is playing here blinks the time after binding.
        if ((radio.audioService != null) && radio.isPlayingHere()) {
            if (radio.audioService.getState() == PlayerState.Paused) {
                Radio48651.stopTimer(radio);
            }
        }
        if ((radio.playlist != null) && (radio.audioService != null)) {
            Playlist p = radio.audioService.getPlaylist();
            // A service with no playlist, or an empty one, takes the screen's. A non-empty service
            // playlist is never overwritten, and one that doesn't match is left alone.
            if ((p == null) || (p.size() == 0)) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(Radio48651.getDefaultRepeatMode());
            } else if (radio.playlist.matches(p)) {
                // Adopting the service's instance puts the screen, its adapter and the service on
                // one Playlist object.
                radio.playlist = p;
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(Radio48651.getDefaultRepeatMode());
                PlaylistAdapter adapter = (PlaylistAdapter) radio
                        .getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(p);
                }
            }
            if (radio.needsRefresh) {
                Radio48651.refreshList(radio, radio.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        radio.serviceBound = false;
    }
}
