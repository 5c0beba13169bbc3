package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, shares one playlist between the activity and the audio service.
 */
final class Radio48613AudioServiceConnection implements ServiceConnection {
    final Radio48613 radio;

    Radio48613AudioServiceConnection(Radio48613 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // The binder is cast to ServiceBinder, so this connection works only with a service whose
        // binder is one.
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.serviceBound = true;
        // The service reference and bound flag are set first, so the now-playing update can use
        // them.
        radio.updateNowPlaying();
        if ((radio.audioService != null) && radio.isPlayingThisPlaylist()) {
            if (radio.audioService.getState() == PlayerState.Paused) {
                Radio48613.startTimeBlink(radio);
            }
        }
        // When both lists are non-empty and do not match, the service keeps its list and the
        // activity keeps its own.
        if ((radio.playlist != null) && (radio.audioService != null)) {
            Playlist p = radio.audioService.getPlaylist();
            // A service with no playlist or an empty one receives this activity's list.
            if ((p == null) || (p.size() == 0)) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(Radio48613.getDefaultRepeatMode());
            } else if (radio.playlist.matches(p)) {
                // The activity takes the service's list object, so the activity, the service and
                // the adapter all hold the same instance.
                radio.playlist = p;
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(Radio48613.getDefaultRepeatMode());
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(p);
                }
            }
            // The pending refresh runs only after the playlist has been settled.
            if (radio.pendingListSync) {
                Radio48613.playFirstTrack(radio);
                Radio48613.clearPendingListSync(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
