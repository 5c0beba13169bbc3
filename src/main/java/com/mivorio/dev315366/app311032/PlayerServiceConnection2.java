/*
 * Binds Radio48652 to the playback service. On connect it stores the service, sets the bound flag,
 * refreshes the playback UI, and starts the ticker when the service is paused on this playlist. It
 * then shares a playlist with the service and forces repeat off. On disconnect only the bound flag
 * changes.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2 implements ServiceConnection {
    final Radio48652 radio;

    PlayerServiceConnection2(Radio48652 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        ServiceBinder sb = (ServiceBinder) binder;
        radio.audioService = (AudioService) sb.getService();
        radio.serviceBound = true;
        radio.updatePlaybackUi();
        // A paused service that is playing this playlist blinks the time after binding.
        if ((radio.audioService != null) && radio.isPlayingThisPlaylist()) {
            if (radio.audioService.getState() == PlayerState.Paused) {
                radio.startTicker();
            }
        }
        if ((radio.playlist != null) && (radio.audioService != null)) {
            Playlist p = radio.audioService.getPlaylist();
            // An empty or missing service playlist is filled from the screen's. A non-empty
            // service playlist that doesn't match is kept, and the screen's copy is not pushed.
            if ((p == null) || (p.size() == 0)) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
            } else if (radio.playlist.matches(p)) {
                // The screen and its adapter take the service's instance, so all three hold the
                // same Playlist object.
                radio.playlist = p;
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
                PlaylistAdapter adapter = (PlaylistAdapter) radio
                        .getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(p);
                }
            }
            if (radio.listNeedsRefresh) {
                radio.updateListView(radio.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        radio.serviceBound = false;
    }
}
