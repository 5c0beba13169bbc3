package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, shares one playlist between the activity and the audio service.
 */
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
        Radio48652.access$3700();
        radio.updatePlaybackUi();
        if ((radio.audioService != null) && radio.isPlayingThisPlaylist()) {
            if (radio.audioService.getState() == PlayerState.Paused) {
                Radio48652.access$6300(radio);
            }
        }
        if ((radio.playlist != null) && (radio.audioService != null)) {
            Playlist p = radio.audioService.getPlaylist();
            // A service with no playlist or an empty one receives this activity's list.
            if ((p == null) || (p.size() == 0)) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.onPlaylistChanged();
                radio.audioService.applySettings(Radio48652.access$4400());
            } else if (radio.playlist.matches(p)) {
                radio.playlist = p;
                radio.audioService.onPlaylistChanged();
                radio.audioService.applySettings(Radio48652.access$4400());
                Radio48652.access$4400();
                PlaylistAdapter adapter = (PlaylistAdapter) radio
                        .getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(p);
                }
            }
            Radio48652.access$4400();
            // The pending refresh runs only after the playlist has been settled.
            if (radio.listNeedsRefresh) {
                Radio48652.access$6900(radio);
                Radio48652.access$7000(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        radio.serviceBound = false;
    }
}
