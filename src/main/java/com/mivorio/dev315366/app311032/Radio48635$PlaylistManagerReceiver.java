/*
 * Reacts to playlist-manager broadcasts for Radio48635. A loaded or expanded list is taken from
 * the static Radio48635_PlaylistManager.getCurrentPlaylist, replaces the activity's playlist, and
 * gets OFF repeat and the activity's playlist mode. It is then pushed to the audio service and
 * listed. A list that could not be loaded triggers expandPlaylist instead. Loading also saves the
 * list and refreshes the now-playing display, while expansion and expansion errors hide the
 * refresh spinner.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48635$PlaylistManagerReceiver extends BroadcastReceiver {
   final Radio48635 activity;

   public Radio48635$PlaylistManagerReceiver(Radio48635 activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.mivorio.dev315366.app311032.Radio48635.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // Worked out before activity.playlist is replaced. The service counts as on this list
         // when it has no playlist or holds one the same as the old list, and in that case it is
         // handed the new list below.
         boolean isCurrent = (activity.audioService != null &&
              (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist)));
         // getRepeatMode always returns OFF, so a loaded list starts without repeat.
         RepeatMode repeatMode = Radio48635.getRepeatMode();
         PlaylistMode mode = activity.getPlaylistMode();
         Playlist replace = Radio48635_PlaylistManager.getCurrentPlaylist();
         // A null current playlist leaves the old list, the service and the screen as they were.
         if (replace != null) {
            activity.playlist = replace;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlaylistMode(mode);
            activity.syncServicePlaylist(activity.playlist);
            activity.updateList(activity.getListView());
            // Save recently loaded list.
            activity.savePlaylist();
            if (isCurrent) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refreshPlaylist();
            }
            activity.updateNowPlaying();
            // If this list is playing but the service is paused, the ticker is stopped so it does
            // not keep running after updateNowPlaying.
            if (activity.audioService != null && activity.isPlayingThisPlaylist()
                    && activity.audioService.getState() == PlayerState.Paused) {
               activity.pauseTicker();
            }
         }
      }
      else if ("com.mivorio.dev315366.app311032.Radio48635.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         // No saved list was loaded, so the list is rebuilt from the bundled track arrays through
         // expandPlaylist, which also shows the spinner.
         activity.expandPlaylist();
      }
      else if ("com.mivorio.dev315366.app311032.Radio48635.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
         boolean isCurrent = (activity.audioService != null &&
              (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist)));
         RepeatMode repeatMode = Radio48635.getRepeatMode();
         PlaylistMode mode = activity.getPlaylistMode();
         Playlist replace = Radio48635_PlaylistManager.getCurrentPlaylist();
         if (replace != null) {
            activity.playlist = replace;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlaylistMode(mode);
            activity.syncServicePlaylist(activity.playlist);
            activity.updateList(activity.getListView());
            if (isCurrent) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refreshPlaylist();
            }
         }
         // Progress is hidden even when no playlist came back, so the spinner from expandPlaylist
         // stops either way.
         activity.hideRefreshProgress();
      } else if ("com.mivorio.dev315366.app311032.Radio48635.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
         // Nothing to update once the playlist is saved.
      } else if ("com.mivorio.dev315366.app311032.Radio48635.PlaylistManager.broadcast.ERROR".equals(action)) {
         String statusName = intent.getStringExtra(
               "com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS");
         if (statusName != null) {
            // valueOf throws for a name that is no PlaylistStatus constant. Only ERROR_EXPANDING
            // has an effect, which is to stop the spinner.
            PlaylistStatus status = PlaylistStatus.valueOf(statusName);
            switch (status) {
               case ERROR_EXPANDING:
                  activity.hideRefreshProgress();
                  break;
               default:
                  break;
            }
         }
      }
   }
}
