/*
 * Receives the audio service binding and aligns it with this screen's playlist. On connect it
 * stores the service, refreshes the now-playing display and stops the time blinker if the service
 * is paused on this playlist. It then either adopts the service's matching playlist or gives the
 * service this one. A pending restore starts track 0.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnection4 implements ServiceConnection {

   final Radio48639 radio;

   RadioServiceConnection4(Radio48639 radio) {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.radio.mAudioService = (AudioService)((ServiceBinder)binder).getService();
      this.radio.mServiceBound = true;
      this.radio.updateNowPlaying();
      // If the service is paused on this screen's playlist, the paused state shows on reconnect.
      if(this.radio.mAudioService != null && this.radio.isPlayingPlaylist() && this.radio.mAudioService.getState() == PlayerState.Paused) {
         this.radio.timeBlinker.stop();
      }

      // Everything below needs both a local playlist; without one, the service keeps whatever it
      // had.
      if(this.radio.mPlaylist != null && this.radio.mAudioService != null) {
         Playlist servicePlaylist = this.radio.mAudioService.getPlaylist();
         if(servicePlaylist != null && servicePlaylist.size() != 0) {
            // A matching service playlist replaces the local one so both refer to the same object,
            // and the adapter is pointed at it; a non-empty playlist that does not match is left
            // in the service.
            if(this.radio.mPlaylist.matches(servicePlaylist)) {
               this.radio.mPlaylist = servicePlaylist;
               this.radio.mAudioService.refreshPlaylist();
               this.radio.mAudioService.setRepeatMode(RepeatMode.OFF);
               PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
               if(adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            // An absent or empty service playlist is replaced by this screen's playlist, with
            // repeat turned off.
            this.radio.mAudioService.setPlaylist(this.radio.mPlaylist);
            this.radio.mAudioService.refreshPlaylist();
            this.radio.mAudioService.setRepeatMode(RepeatMode.OFF);
         }

         // The restore runs once, after the playlist step, and the flag is cleared so a later
         // reconnect does not restart playback.
         if(this.radio.mNeedsRestore) {
            this.radio.playTrack(0);
            this.radio.mNeedsRestore = false;
         }
      }
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Only the bound flag is cleared; mAudioService keeps its last reference.
      this.radio.mServiceBound = false;
   }
}
