/*
 * Applies the playlist manager service's results to the radio list activity. For LOADED and
 * EXPANDED it takes the playlist from the manager's static current-playlist slot, resets repeat to
 * OFF and keeps the activity's playlist mode. It then syncs that playlist into the audio service
 * and redraws the list. LOADED also saves the list and refreshes the now-playing display, while
 * EXPANDED hides the refresh spinner. NOT_LOADED falls back to expanding from resources, and an
 * ERROR whose status is ERROR_EXPANDING hides the spinner.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48624$PlaylistManagerReceiver extends BroadcastReceiver {
     final Radio48624 activity;

     public Radio48624$PlaylistManagerReceiver(final Radio48624 activity) {
          this.activity = activity;
     }

     @Override
     public void onReceive(final Context context, final Intent intent) {
          String action = intent.getAction();
          Playlist playlist;

          if ("com.mivorio.dev315366.app311032.Radio48624.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action) ||
                  "com.mivorio.dev315366.app311032.Radio48624.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
               // autostart is computed before the playlist field is replaced. It is true when a
               // service is connected and holds either no playlist or the same list as the old
               // one. Without a service it is false, which also keeps the setPlaylist calls below
               // from running on a null service.
               boolean autostart = (this.activity.audioService == null ? false : (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist)));
               RepeatMode repeatMode = RepeatMode.OFF;
               // The mode comes from the old playlist, else the service, else SEQUENTIAL, and is
               // carried onto the new list; repeat is reset to OFF on every load or expand.
               PlaylistMode playlistMode = this.activity.getPlaylistMode();

               if ("com.mivorio.dev315366.app311032.Radio48624.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                   playlist = Radio48624_PlaylistManager.getCurrentPlaylist();

                   if (playlist != null) {
                       this.activity.playlist = playlist;
                       this.activity.playlist.setRepeatMode(repeatMode);
                       this.activity.playlist.setPlaylistMode(playlistMode);

                       // Syncing first lets the service keep its current track index and player
                       // state in the new list.
                       this.activity.syncServicePlaylist(this.activity.playlist);

                       this.activity.updateList(this.activity.getListView());
                       // A freshly loaded list is sent back to the manager for saving under the
                       // same file name.
                       this.activity.savePlaylist();

                       if (autostart) {
                           this.activity.audioService.setPlaylist(this.activity.playlist);
                           this.activity.audioService.refreshPlaylist();
                       }

                       this.activity.updateNowPlaying();

                       // A paused player keeps the progress ticker stopped after the refresh.
                       if ((this.activity.audioService != null) &&
                           (this.activity.isPlayingThisPlaylist()) &&
                           (this.activity.audioService.getState() == PlayerState.Paused)) {
                           if (this.activity.progressTicker != null) {
                               this.activity.progressTicker.stop();
                           }
                       }
                   }
               } else {
                   playlist = Radio48624_PlaylistManager.getCurrentPlaylist();

                   if (playlist != null) {
                       this.activity.playlist = playlist;
                       this.activity.playlist.setRepeatMode(repeatMode);
                       this.activity.playlist.setPlaylistMode(playlistMode);

                       this.activity.syncServicePlaylist(this.activity.playlist);

                       this.activity.updateList(this.activity.getListView());

                       if (autostart) {
                           this.activity.audioService.setPlaylist(this.activity.playlist);
                           this.activity.audioService.refreshPlaylist();
                       }
                   }

                   // The spinner is hidden even when the manager's slot held no playlist.
                   this.activity.hideRefreshSpinner();
               }
          } else if ("com.mivorio.dev315366.app311032.Radio48624.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
               this.activity.expandPlaylist();
          } else if ("com.mivorio.dev315366.app311032.Radio48624.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
          } else if ("com.mivorio.dev315366.app311032.Radio48624.PlaylistManager.broadcast.ERROR".equals(action)) {
               String statusName = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS");

               if (statusName != null) {
                   // The status extra must be a PlaylistStatus name, or valueOf throws; only
                   // ERROR_EXPANDING hides the spinner.
                   PlaylistStatus status = PlaylistStatus.valueOf(statusName);

                   switch (status) {
                       case ERROR_EXPANDING:
                           this.activity.hideRefreshSpinner();
                           break;

                       default:
                           break;
                   }
               }
          }
     }
}
