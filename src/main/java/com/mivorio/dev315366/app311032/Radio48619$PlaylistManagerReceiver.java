/*
 * Reacts to the playlist manager's broadcasts by adopting the manager's current playlist into the
 * Radio48619 activity. A loaded or expanded playlist replaces the activity's playlist, gets repeat
 * OFF and the activity's current shuffle mode, is handed to the audio service and shown in the
 * list. A failed load instead asks for an expansion, whose result comes back here as
 * PLAYLIST_EXPANDED. A manager error only hides the refresh progress when it reports
 * ERROR_EXPANDING.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the playlist manager's broadcasts
 */
public class Radio48619$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The main activity
     */
    final Radio48619 radio;
    
    /**
     * @param radio The Radio48619 to assign
     */
    public Radio48619$PlaylistManagerReceiver(Radio48619 radio) {
        super();
        this.radio = radio;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        // Whether or not to send the service the list after updating
        boolean addListToService = radio.audioService != null 
                && (radio.audioService.getPlaylist() == null 
                        || radio.audioService.getPlaylist().isSameAs(radio.playlist));
        
        if ("com.mivorio.dev315366.app311032.Radio48619.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            RepeatMode repeatMode = RepeatMode.OFF;
            // getPlaylistMode still reads the old playlist here, so the user's shuffle choice
            // carries over to the new list.
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist currentPlaylist = 
                Radio48619_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                radio.playlist = currentPlaylist;
                
                // Use the current modes, regardless of what was in the 
                // stored playlist
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                
                // mergeServicePlaylist moves the service's current track onto the new list, then
                // the list view is refreshed and the list is saved through the manager.
                radio.mergeServicePlaylist(radio.playlist);
                radio.refreshList(radio.getListView());
                radio.savePlaylist();                
                // The service is refreshed with the new list only if it was idle or already on
                // this activity's playlist, so playback of another list keeps running.
                if (addListToService) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
                radio.updateNowPlaying();
                // When the service is paused on this list, blinkTimeText stops the time text timer
                // again so the paused display is restored.
                if (radio.audioService != null && 
                        radio.isPlayingTrack() && 
                        radio.audioService.getState() == PlayerState.Paused) {
                    radio.blinkTimeText();
                }
            }
        } else if ("com.mivorio.dev315366.app311032.Radio48619.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // A failed load falls back to rebuilding the playlist through expandPlaylist, which
            // also shows the refresh progress; the result arrives as PLAYLIST_EXPANDED.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev315366.app311032.Radio48619.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist currentPlaylist = 
                Radio48619_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                radio.playlist = currentPlaylist;
                
                // Use the current modes, regardless of what was in the 
                // stored playlist
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                
                radio.mergeServicePlaylist(radio.playlist);
                radio.refreshList(radio.getListView());
                // Unlike the loaded branch there is no savePlaylist call here, since
                // expandPlaylist's request already sets SAVE_AFTER_EXPANDING.
                if (addListToService) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
            }
            // Runs even when the manager has no current playlist, so the refresh progress never
            // stays up after an expansion broadcast.
            radio.hideRefreshProgress();
        } else if ("com.mivorio.dev315366.app311032.Radio48619.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // Nothing to do once saved
        } else if ("com.mivorio.dev315366.app311032.Radio48619.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            String statusText = 
                    intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // valueOf throws for a status name that isn't a PlaylistStatus constant; only
                // ERROR_EXPANDING has any effect.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch (status) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
