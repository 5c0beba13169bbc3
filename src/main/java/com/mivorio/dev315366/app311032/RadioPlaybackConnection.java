/*
 * Binds the audio service for Radio48609 and aligns the two playlists on connect. The service is
 * stored and marked bound, state and progress are refreshed, and a paused state is restored when
 * this screen's playlist is the paused one. A matching non-empty service playlist replaces the
 * screen's own and goes to the adapter; an empty or missing one receives the screen's playlist. A
 * pending initial load runs last.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioPlaybackConnection
    implements ServiceConnection
{

    RadioPlaybackConnection(Radio48609 radio48609)
    {
        radio = radio48609;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        Radio48609.refreshServiceState();
        radio.updateProgress();
        if(radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused)
            Radio48609.restorePausedState(radio);
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // A non-empty service playlist that does not match is left alone, and the screen keeps
            // its own.
            if(playlist != null && playlist.size() != 0)
            {
                if(radio.playlist.matches(playlist))
                {
                    // Adopting the service's instance makes screen, adapter and service share one
                    // Playlist object.
                    radio.playlist = playlist;
                    radio.audioService.refreshPlaylist();
                    AudioService service = radio.audioService;
                    service.setRepeatMode(Radio48609.getPlaylistKey());
                    Radio48609.getPlaylistKey();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                AudioService service = radio.audioService;
                service.setRepeatMode(Radio48609.getPlaylistKey());
            }
            Radio48609.getPlaylistKey();
            if(radio.needsInitialLoad)
            {
                Radio48609.loadPendingPlaylist(radio);
                Radio48609.restoreListPosition(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared; audioService keeps its last value.
        radio.serviceBound = false;
    }

    final Radio48609 radio;
}
