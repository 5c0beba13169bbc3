/*
 * Connects the radio screen to the audio service once binding completes. It stores the service and
 * refreshes the play state. If the screen has a playlist, it hands that playlist to an idle
 * service or adopts the service's playlist when the two match, and turns repeat off in both cases.
 * A pending auto-select then requests item 0. On disconnect only the bound flag is cleared, and
 * the service reference stays set.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection6 implements ServiceConnection {
    final Radio48621 radio;

    AudioServiceConnection6(Radio48621 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;
        this.radio.refreshPlayState();
        // The progress timer is stopped only when the service exists, the screen plays its own
        // playlist and the player reports Paused.
        if (!(radio.audioService == null || !radio.isPlayingPlaylist() || radio.audioService.getState() != PlayerState.Paused)) {
            this.radio.progressTimer.stop();
        }
        if (!(radio.playlist == null || radio.audioService == null)) {
            Playlist activePlaylist = radio.audioService.getPlaylist();
            // A missing or empty service playlist counts as idle, so the screen's playlist is
            // installed. If the service holds a non-matching playlist, neither branch runs and the
            // screen keeps its own.
            if (activePlaylist == null || activePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
            } else if (radio.playlist.matches(activePlaylist)) {
                // The screen and the adapter switch to the service's instance, so all three share
                // one playlist object.
                radio.playlist = activePlaylist;
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(activePlaylist);
                }
            }
            // This check runs after whichever branch above was taken, including the non-matching
            // case. Clearing the flag afterwards makes it fire once per request.
            if (radio.autoSelectPending) {
                this.radio.playItem(0);
                this.radio.autoSelectPending = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
