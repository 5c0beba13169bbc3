/*
 * Connects the Radio48611 screen to the audio service. It stores the service, updates the
 * now-playing display and starts the time blink when this playlist is paused there. It then gives
 * the service the screen's playlist or adopts the service's matching one, with repeat always
 * forced off. A pending reload starts the first track. Disconnection only clears serviceBound.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioVariantServiceConnection implements ServiceConnection {

    final Radio48611 radio;

    RadioVariantServiceConnection(Radio48611 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.radio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.radio.serviceBound = true;
        this.radio.updateNowPlaying();
        // Blinking starts only when the service exists, plays this screen's playlist and is in
        // PlayerState.Paused.
        if (!(this.radio.audioService == null || !this.radio.isPlayingThisPlaylist() || this.radio.audioService.getState() != PlayerState.Paused)) {
            this.radio.startTimeBlinking();
        }
        if (!(this.radio.playlist == null || this.radio.audioService == null)) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by the screen's; a non-matching
            // non-empty one is left alone.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setRepeatMode(RepeatMode.OFF);
            } else if (this.radio.playlist.matches(servicePlaylist)) {
                // Adopting the service's instance keeps the screen, the service and the adapter on
                // one playlist object.
                this.radio.playlist = servicePlaylist;
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setRepeatMode(RepeatMode.OFF);
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // The reload flag is cleared after playTrack(0), so the first track starts only once
            // per request.
            if (this.radio.needsReload) {
                this.radio.playTrack(0);
                this.radio.needsReload = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.radio.serviceBound = false;
    }
}
