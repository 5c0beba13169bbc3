package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connect it stores the service and lines up its playlist with the activity's own.
 */
final class Radio48618AudioServiceConnection implements ServiceConnection {
    final Radio48618 radio;

    Radio48618AudioServiceConnection(final Radio48618 activity) {
        radio = activity;
    }

    @Override public final void onServiceConnected(final ComponentName className, final IBinder binder) {
        // The binder must be a ServiceBinder holding an AudioService, or this cast throws.
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.serviceBound = true;
        radio.updateNowPlaying();
        // A service paused on this playlist gets the blinking time back.
        if ((radio.audioService != null) && radio.isPlayingThisPlaylist()
                && (radio.audioService.getState() == PlayerState.Paused)) {
            Radio48618.startTimeBlink(radio);
        }
        if ((radio.playlist != null) && (radio.audioService != null)) {
            final Playlist p = radio.audioService.getPlaylist();
            // A service with no playlist or an empty one takes this activity's playlist; a
            // matching one is adopted so both sides share one object.
            if ((p == null) || (p.size() == 0)) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                // Repeat is switched off in both hand-over branches. A service holding a different
                // non-empty playlist keeps it, and its repeat mode is left as is.
                radio.audioService.setRepeatMode(RepeatMode.OFF);
            } else if (radio.playlist.matches(p)) {
                // The activity takes the service's object, so the adapter must be repointed too,
                // or it keeps drawing the old list.
                radio.playlist = p;
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
                final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(p);
                }
            }
            // The flag is reset only when both a playlist and the service are present. Otherwise
            // it stays set for a later connect.
            if (radio.needsPlaylistSync) {
                radio.playTrack(0);
                radio.needsPlaylistSync = false;
            }
        }
    }

    @Override public final void onServiceDisconnected(final ComponentName className) {
        // Only the flag is cleared; audioService keeps its last value.
        radio.serviceBound = false;
    }
}
