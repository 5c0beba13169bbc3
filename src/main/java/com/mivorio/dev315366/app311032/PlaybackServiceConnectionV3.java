/*
 * Stores the bound AudioService, calls refreshPlaybackUi, and stops blinkTimer when isAudioActive
 * holds and the service is paused. It then reconciles playlists. A matching non-empty service
 * playlist replaces the activity's, in the list adapter too. A null or empty one receives the
 * activity's playlist, and a non-matching one is left alone. Both the adopt and push paths refresh
 * the service and turn repeat off. Afterwards a set restorePending plays track 0.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionV3 implements ServiceConnection {
    final Radio48634 radio;

    PlaybackServiceConnectionV3(Radio48634 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The cast throws unless the binder is a ServiceBinder wrapping an AudioService.
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceConnected = true;

        radio.refreshPlaybackUi();

        // Only a pause of this activity's own playlist starts the time blinking.
        if (radio.audioService != null && radio.isAudioActive() && radio.audioService.getState() == PlayerState.Paused) {
            if (radio.blinkTimer != null) {
                radio.blinkTimer.stop();
            }
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                if (radio.playlist.matches(servicePlaylist)) {
                    radio.playlist = servicePlaylist;
                    radio.audioService.refreshPlaylist();
                    radio.audioService.setRepeatMode(RepeatMode.OFF);

                    PlaylistAdapter listAdapter = (PlaylistAdapter) radio.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
            }

            if (radio.restorePending) {
                radio.playTrack(0);
                // Cleared after playTrack, so a later reconnect does not start track 0 again.
                radio.restorePending = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.serviceConnected = false;
    }
}
