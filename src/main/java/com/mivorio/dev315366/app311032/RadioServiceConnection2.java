/*
 * Links the screen to the audio service once it is bound and reconciles the two. It stores the
 * service, refreshes state and UI, and restores the paused display when this playlist is paused in
 * the service. It then either hands the screen's playlist to the service or adopts the service's
 * matching one. Disconnection only clears serviceBound.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnection2 implements ServiceConnection {

    final Radio48610 radio;


    RadioServiceConnection2(Radio48610 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.radio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.radio.serviceBound = true;
        Radio48610.refreshServiceState();
        this.radio.refreshPlaybackUi();
        // restorePausedPlayback runs only when the service exists, is playing this screen's
        // playlist and reports PlayerState.Paused.
        if (!(this.radio.audioService == null || !this.radio.isPlayingThisPlaylist() || this.radio.audioService.getState() != PlayerState.Paused)) {
            Radio48610.restorePausedPlayback(this.radio);
        }
        if (!(this.radio.playlist == null || this.radio.audioService == null)) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // The service takes the screen's playlist only when it has none or an empty one; a
            // non-empty playlist that does not match stays in the service untouched.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setRepeatMode(Radio48610.currentPlaybackMode());
            } else if (this.radio.playlist.matches(servicePlaylist)) {
                // The screen switches to the service's instance, so both hold one object, and the
                // adapter is pointed at that same playlist.
                this.radio.playlist = servicePlaylist;
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setRepeatMode(Radio48610.currentPlaybackMode());
                Radio48610.currentPlaybackMode();
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            Radio48610.currentPlaybackMode();
            // A sync that was waiting for the binding runs here, once the playlist and the service
            // are both present.
            if (this.radio.pendingListSync) {
                Radio48610.syncPlaylist(this.radio);
                Radio48610.refreshPendingList(this.radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.radio.serviceBound = false;
    }
}
