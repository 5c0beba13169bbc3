package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound audio service and brings the screen's playlist and the service's playlist into
 * agreement.
 */
final class RadioServiceConnectionV2 implements ServiceConnection {
  final Radio48630 radio;

  RadioServiceConnectionV2(Radio48630 radio) {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    // The binder is assumed to be a ServiceBinder; any other type throws ClassCastException.
    ServiceBinder binder = (ServiceBinder) service;
    this.radio.audioService = ((AudioService) binder.getService());
    this.radio.serviceConnected = true;
    this.radio.updatePlaybackUi();
    // The paused display is restored only when this playlist is the active one and the player is paused.
    if ((this.radio.audioService != null) && (this.radio.isPlayingPlaylist()) &&
            (this.radio.audioService.getState() == PlayerState.Paused)) {
      if (this.radio.positionTicker != null) {
        this.radio.positionTicker.stop();
      }
    }
    if ((this.radio.playlist != null) && (this.radio.audioService != null)) {
      Playlist playlist = this.radio.audioService.getPlaylist();
      // When the service has an empty playlist, this screen's playlist is given to it; otherwise a
      // matching playlist from the service replaces the local one.
      if ((playlist == null) || (playlist.size() == 0)) {
        this.radio.audioService.setPlaylist(this.radio.playlist);
        this.radio.audioService.refreshPlaylist();
        AudioService currentService = this.radio.audioService;
        currentService.setRepeatMode(RepeatMode.OFF);
      } else if (this.radio.playlist.matches(playlist)) {
        // The service's playlist wins, and the adapter is pointed at it so the list shows the same
        // items.
        this.radio.playlist = playlist;
        this.radio.audioService.refreshPlaylist();
        AudioService currentService = this.radio.audioService;
        currentService.setRepeatMode(RepeatMode.OFF);
        PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
        }
      }
      // Queued sync work is applied only after both playlists are set.
      if (this.radio.pendingSync) {
        this.radio.playTrack(0);
        this.radio.pendingSync = false;
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    this.radio.serviceConnected = false;
  }
}
