/*
 * Connects the Radio48617 screen to the audio playback service. On connect it stores the service,
 * sets serviceBound and refreshes the playback UI, and calls stopTimeUpdater() when
 * isServicePlayingPlaylist() holds and the service is Paused. When both the screen playlist and
 * the service are present, it reconciles the two playlists and forces repeat mode OFF. Then, if
 * pendingSync is set, it plays track 0 and clears the flag. Disconnect only clears serviceBound.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio48617AudioServiceConnection
  implements ServiceConnection
{
  final Radio48617 radio;

  Radio48617AudioServiceConnection(Radio48617 paramRadio48617)
  {
    this.radio = paramRadio48617;
  }

  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    // The binder must be a ServiceBinder; any other binder type throws ClassCastException here.
    this.radio.audioService = ((AudioService)((ServiceBinder)paramIBinder).getService());
    this.radio.serviceBound = true;
    this.radio.updatePlaybackUi();
    if ((this.radio.audioService != null) && (this.radio.isServicePlayingPlaylist()) && (this.radio.audioService.getState() == PlayerState.Paused))
      this.radio.stopTimeUpdater();
    if ((this.radio.playlist != null) && (this.radio.audioService != null))
    {
      Playlist localPlaylist = this.radio.audioService.getPlaylist();
      // A missing or empty service playlist receives ours. A non-empty one that matches replaces
      // ours.
      if ((localPlaylist != null) && (localPlaylist.size() != 0))
      {
        // the service already holds a playlist: adopt it when it matches ours
        if (this.radio.playlist.matches(localPlaylist))
        {
          // After this assignment the screen and the service hold the same Playlist object.
          this.radio.playlist = localPlaylist;
          this.radio.audioService.refreshPlaylist();
          AudioService localAudioService4 = this.radio.audioService;
          Radio48617 localRadio4817 = this.radio;
          // Repeat mode is set to OFF both when the service playlist is adopted and when ours is
          // pushed.
          localAudioService4.setRepeatMode(RepeatMode.OFF);
          // The adapter can be absent, so it is only given the adopted playlist when one exists.
          PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.radio.getListAdapter();
          if (localPlaylistAdapter != null)
            localPlaylistAdapter.setPlaylist(localPlaylist);
        }
      }
      else
      {
        // Set the playlist, then commit it, then the repeat mode.
        this.radio.audioService.setPlaylist(this.radio.playlist);
        this.radio.audioService.refreshPlaylist();
        AudioService localAudioService2 = this.radio.audioService;
        Radio48617 localRadio482 = this.radio;
        localAudioService2.setRepeatMode(RepeatMode.OFF);
      }
      // Sync runs only inside this block, so if either the playlist or the service was null,
      // pendingSync stays set.
      if (this.radio.pendingSync)
      {
        // Clearing the flag afterwards keeps a later reconnect from restarting at track 0.
        this.radio.playTrack(0);
        this.radio.pendingSync = false;
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    // audioService keeps its last reference; only the flag records the loss.
    this.radio.serviceBound = false;
  }
}
