package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service and lines its playlist up with the one on screen.
 */
final class Radio48605PlayerServiceConnection implements ServiceConnection {

    Radio48605PlayerServiceConnection(final Radio48605 radio)
    {
        this.radio = radio;
    }

    public final void onServiceConnected(final ComponentName name, final IBinder service)
    {
        // The binder must be a ServiceBinder holding an AudioService, or the cast throws
        // ClassCastException.
        this.radio.audioService = (AudioService)((ServiceBinder)service).getService();
        // The bound flag is set before the update, so the update sees the bound service.
        this.radio.serviceBound = true;

        this.radio.updateNowPlaying();

        // A paused player blinks the time only when playback comes from this playlist.
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlayerState.Paused)
        {
            this.radio.progressTimer.stop();
        }

        // If either playlist is missing, nothing is exchanged and a pending refresh is not run
        // here.
        if (this.radio.playlist != null && this.radio.audioService != null)
        {
            Playlist playlist = this.radio.audioService.getPlaylist();
            // An empty service playlist is replaced by this one.
            if (playlist == null || playlist.size() == 0)
            {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refreshPlaylist();
                // Repeat is forced OFF whenever this screen hands its playlist to the service.
                this.radio.audioService.setRepeatMode(RepeatMode.OFF);
            }
            else
            {
                // When the service plays this same playlist, its instance is adopted so both sides
                // share one object.
                if (this.radio.playlist.matches(playlist))
                {
                    // A non-empty playlist that does not match is left alone, so playback from
                    // elsewhere continues.
                    this.radio.playlist = playlist;
                    this.radio.audioService.refreshPlaylist();
                    this.radio.audioService.setRepeatMode(RepeatMode.OFF);
                    // The adapter is switched to the shared instance too, so the list shows the
                    // same object the service plays.
                    final PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
                    if (adapter != null)
                    {
                        adapter.setPlaylist(playlist);
                    }
                }
            }

            // A pending refresh reloads the list only after the service playlist is settled.
            if (this.radio.refreshPending)
            {
                this.radio.refreshList(this.radio.getListView());
            }
        }
    }

    public final void onServiceDisconnected(final ComponentName name)
    {
        // Only the flag is cleared; audioService keeps its last reference.
        this.radio.serviceBound = false;
    }

    final Radio48605 radio;

}
