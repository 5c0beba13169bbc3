package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds an activity to the playback service and syncs the activity playlist and repeat mode with
 * the service once the binder arrives.
 */
final class PlaybackServiceConnection22 implements ServiceConnection {

   final Radio48623 radio;

   PlaybackServiceConnection22(Radio48623 radio) {
      this.radio = radio;
   }

   @Override
   public void onServiceConnected(ComponentName name, IBinder service) {
      // The binder is cast to ServiceBinder and the result to AudioService, so binding a different
      // service here throws ClassCastException.
      radio.audioService = (AudioService)((ServiceBinder)service).getService();
      radio.serviceBound = true;
      radio.getLogTag();
      
      radio.updateNowPlaying();
      
      //If service is paused and we are playing this playlist, restart in the paused state
      if(radio.audioService != null) {
         // Resuming in the paused state happens only when the service is paused on this activity's
         // playlist, not another one.
         if(radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
            radio.handleStartInPaused();
         }
      }
      
      //If the service has no playlist, hand it ours; otherwise take over the
      //service playlist when it matches ours.
      if(radio.playlist != null && radio.audioService != null) {
         Playlist servicePlaylist = radio.audioService.getPlaylist();
         // A null or empty service playlist counts as idle, so ours is pushed and the service's
         // repeat mode set from ours.
         if(servicePlaylist == null || servicePlaylist.size() == 0) {
            //This was an idle service, initialize the service.
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.refreshPlaylist();
            radio.audioService.setRepeatMode(radio.getRepeatMode());
         }
         else {
            //Update our playlist with the service playlist - if they match
            if(radio.playlist.matches(servicePlaylist)) {
               radio.playlist = servicePlaylist;
               radio.audioService.refreshPlaylist();
               radio.audioService.setRepeatMode(radio.getRepeatMode());
               radio.getRepeatMode();

               //Update list adapter
               PlaylistAdapter listAdapter = (PlaylistAdapter)radio.getListAdapter();
               if(listAdapter != null) {
                  listAdapter.setPlaylist(servicePlaylist);
               }
            }
         }

         radio.getRepeatMode();
         
         //If needs refresh, refresh the playlist UI
         if(radio.needsRefresh) {
            radio.invalidatePlaylist();
            radio.trySelectCurrentItem();
         }
      }
   }

   @Override
   public void onServiceDisconnected(ComponentName name) {
      // Only the flag is cleared; audioService keeps its last reference.
      radio.serviceBound = false;
   }

}
