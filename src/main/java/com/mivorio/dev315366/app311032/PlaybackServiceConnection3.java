/*
 * Handles binding of the playback service for a Radio48606 screen. It stores the service,
 * refreshes the playback controls and restores a paused display, then matches the screen's
 * playlist with the one the service holds. When the service has no playlist, the screen's list is
 * handed to it. When the service's list matches, the screen takes over the service's instance and
 * points its adapter at it. Disconnection only clears the bound flag and keeps the service
 * reference.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection3 implements ServiceConnection {

    PlaybackServiceConnection3(final Radio48606 radio)
    {
        this.radio = radio;
    }

    public final void onServiceConnected(final ComponentName name, final IBinder service)
    {
        this.radio.audioService = (AudioService)((ServiceBinder)service).getService();
        this.radio.serviceBound = true;

        Radio48606.syncPlaybackState();

        this.radio.updatePlaybackUi();

        // The paused display is restored only when the service is paused on this screen's own
        // playlist.
        if (this.radio.audioService != null && this.radio.isPlayingFromPlaylist() && this.radio.audioService.getState() == PlayerState.Paused)
        {
            Radio48606.restorePausedState(this.radio);
        }

        if (this.radio.playlist != null && this.radio.audioService != null)
        {
            Playlist playlist = this.radio.audioService.getPlaylist();
            // A null or empty service playlist is replaced by the screen's, which is then
            // refreshed and given the repeat mode from getCurrentIndex.
            if (playlist == null || playlist.size() == 0)
            {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setRepeatMode(Radio48606.getCurrentIndex());
            }
            else
            {
                // A matching service list becomes the one shared instance, so the screen, its
                // adapter and the service all refer to one object; a non-matching, non-empty list
                // is left alone.
                if (this.radio.playlist.matches(playlist))
                {
                    this.radio.playlist = playlist;
                    this.radio.audioService.refreshPlaylist();
                    this.radio.audioService.setRepeatMode(Radio48606.getCurrentIndex());
                    Radio48606.getCurrentIndex();
                    final PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
                    if (adapter != null)
                    {
                        adapter.setPlaylist(playlist);
                    }
                }
            }

            Radio48606.getCurrentIndex();

            // A pending refresh reloads the playlist and then updates the list selection, and this
            // happens only after the playlists have been matched above.
            if (this.radio.needsRefresh)
            {
                Radio48606.reloadPlaylist(this.radio);
                Radio48606.updateListSelection(this.radio);
            }
        }
    }

    public final void onServiceDisconnected(final ComponentName name)
    {
        this.radio.serviceBound = false;
    }

    final Radio48606 radio;

}
