package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, hands the activity's playlist to the audio service or takes the service's matching one.
 */
final class AudioServiceConnection4 implements ServiceConnection {
    final Radio48651 radio;

    AudioServiceConnection4(Radio48651 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        ServiceBinder sb = (ServiceBinder) binder;
        radio.audioService = (AudioService) sb.getService();
        radio.serviceBound = true;
        Radio48651.access$3700();
        radio.updateNowPlaying();
        // A paused service that is playing here gets extra handling after binding.
        if ((radio.audioService != null) && radio.isPlayingHere()) {
            if (radio.audioService.getState() == PlayerState.Paused) {
                Radio48651.access$6300(radio);
            }
        }
        if ((radio.playlist != null) && (radio.audioService != null)) {
            Playlist p = radio.audioService.getPlaylist();
            // A service with no playlist or an empty one takes this activity's playlist.
            if ((p == null) || (p.size() == 0)) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.onPlaylistChanged();
                radio.audioService.applySettings(Radio48651.access$4400());
            } else if (radio.playlist.matches(p)) {
                radio.playlist = p;
                radio.audioService.onPlaylistChanged();
                radio.audioService.applySettings(Radio48651.access$4400());
                Radio48651.access$4400();
                PlaylistAdapter adapter = (PlaylistAdapter) radio
                        .getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(p);
                }
            }
            Radio48651.access$4400();
            // A pending refresh is run only after the playlist has been settled.
            if (radio.needsRefresh) {
                Radio48651.access$6900(radio);
                Radio48651.access$7000(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        radio.serviceBound = false;
    }
}
