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
      // The binder is assumed to be a ServiceBinder wrapping an AudioService; any other binder
      // throws here.
      this.radio.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.radio.serviceBound = true;
      Radio48639.ensureAudioService();
      this.radio.updateNowPlaying();
      // If the service is paused on this screen's playlist, playback resumes on reconnect.
      if(this.radio.audioService != null && this.radio.isPlayingPlaylist() && this.radio.audioService.getState() == PlayerState.Paused) {
         Radio48639.resumePausedPlayback(this.radio);
      }

      if(this.radio.playlist != null && this.radio.audioService != null) {
         Playlist servicePlaylist = this.radio.audioService.getPlaylist();
         // A service that already holds an equivalent playlist keeps its instance so both sides
         // share one object; an empty service playlist is replaced with this screen's.
         if(servicePlaylist != null && servicePlaylist.size() != 0) {
            if(this.radio.playlist.matches(servicePlaylist)) {
               this.radio.playlist = servicePlaylist;
               this.radio.audioService.updateSettings();
               this.radio.audioService.setRepeatSetting(Radio48639.getRepeatSetting());
               Radio48639.getRepeatSetting();
               PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
               if(adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            this.radio.audioService.setPlaylist(this.radio.playlist);
            this.radio.audioService.updateSettings();
            this.radio.audioService.setRepeatSetting(Radio48639.getRepeatSetting());
         }

         Radio48639.getRepeatSetting();
         // Saved playback and list positions are restored only after the playlists are matched.
         if(this.radio.needsRestore) {
            Radio48639.restorePlaybackPosition(this.radio);
            Radio48639.restoreListPosition(this.radio);
         }
      }
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Only the flag is cleared; the audioService reference stays set after disconnect.
      this.radio.serviceBound = false;
   }
}
