/*
 * Connects the Radio48612 screen to the player service. On connection it stores the service and
 * updates the now-playing display. It then either gives the service this screen's playlist or
 * takes over the service's matching instance, and plays the first track if a reload was waiting.
 * Disconnection only clears serviceBound.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioPlayerServiceConnection implements ServiceConnection {
    RadioPlayerServiceConnection(final Radio48612 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        // The binder must be a ServiceBinder, or this cast throws.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.updateNowPlaying();
        // When this playlist is loaded but paused, the progress timer is stopped so the shown
        // position does not keep moving.
        if ((activity.audioService != null) && activity.isPlayingThisPlaylist() && (activity.audioService
                    .getState() == PlayerState.Paused)) {
            activity.progressTimer.stop();
        }
        if ((activity.playlist != null) && (activity.audioService != null)) {
            final Playlist activePlaylist = activity.audioService.getPlaylist();
            // A null or empty service playlist is replaced with this screen's list. A non-empty
            // playlist that does not match is left alone, and the screen keeps its own copy.
            if ((activePlaylist == null) || (activePlaylist.size() == 0)) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.setRepeatMode(RepeatMode.OFF);
            }
            else if (activity.playlist.matches(activePlaylist)) {
                // Taking the service's instance means the screen, adapter and service all share
                // one playlist object.
                activity.playlist = activePlaylist;
                activity.audioService.refreshPlaylist();
                activity.audioService.setRepeatMode(RepeatMode.OFF);
                final PlaylistAdapter listAdapter = (PlaylistAdapter) activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(activePlaylist);
                }
            }
            // Checked only when both the playlist and the service exist. The flag is cleared after
            // playTrack, so each pending reload starts playback once.
            if (activity.reloadPending) {
                activity.playTrack(0);
                activity.reloadPending = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        activity.serviceBound = false;
    }

    final Radio48612 activity;
}
