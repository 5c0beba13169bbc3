package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio48611 to the audio service and reconciles the two playlists.
 */
final class RadioVariantServiceConnection implements ServiceConnection {

    final Radio48611 radio;

    RadioVariantServiceConnection(Radio48611 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.radio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.radio.serviceBound = true;
        Radio48611.refreshServiceState();
        this.radio.updateNowPlaying();
        // Restores only when the service is paused on this playlist.
        if (!(this.radio.audioService == null || !this.radio.isPlayingThisPlaylist() || this.radio.audioService.getState() != PlayerState.Paused)) {
            Radio48611.restorePausedPlayback(this.radio);
        }
        if (!(this.radio.playlist == null || this.radio.audioService == null)) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // An empty or missing service playlist takes the activity's list.
            if (servicePlaylist == null || servicePlaylist.getCount() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setPlaybackMode(Radio48611.currentPlaybackMode());
            } else if (this.radio.playlist.differsFrom(servicePlaylist)) {
                this.radio.playlist = servicePlaylist;
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setPlaybackMode(Radio48611.currentPlaybackMode());
                Radio48611.currentPlaybackMode();
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            Radio48611.currentPlaybackMode();
            // A reload deferred until binding runs now.
            if (this.radio.needsReload) {
                Radio48611.syncPlaylist(this.radio);
                Radio48611.refreshPendingList(this.radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; the service reference stays.
        this.radio.serviceBound = false;
    }
}
