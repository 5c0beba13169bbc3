package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio48617 to the audio service and reconciles the two playlists on connect.
 */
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
    // The binder must be a ServiceBinder, or this cast throws.
    this.radio.audioService = ((AudioService)((ServiceBinder)paramIBinder).getService());
    this.radio.serviceBound = true;
    Radio48617 localRadio481 = this.radio;
    Radio48617.access$3700();
    this.radio.updatePlaybackUi();
    // Runs only when the service is paused on this screen's playlist.
    if ((this.radio.audioService != null) && (this.radio.isServicePlayingPlaylist()) && (this.radio.audioService.getPlayerState() == PlayerState.Paused))
      Radio48617.access$6300(this.radio);
    if ((this.radio.playlist != null) && (this.radio.audioService != null))
    {
      Playlist localPlaylist = this.radio.audioService.getPlaylist();
      // A missing or empty service playlist receives ours. A non-empty one that differs replaces
      // ours.
      if ((localPlaylist != null) && (localPlaylist.size() != 0))
      {
        // the service already holds a playlist: adopt it when it differs from ours
        if (this.radio.playlist.differsFrom(localPlaylist))
        {
          // The adapter is repointed so that the rows match the adopted playlist.
          this.radio.playlist = localPlaylist;
          this.radio.audioService.reload();
          AudioService localAudioService4 = this.radio.audioService;
          Radio48617 localRadio4817 = this.radio;
          localAudioService4.setCurrentIndex(Radio48617.access$4400());
          Radio48617 localRadio4818 = this.radio;
          Radio48617.access$4400();
          PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.radio.getListAdapter();
          if (localPlaylistAdapter != null)
            localPlaylistAdapter.setPlaylist(localPlaylist);
        }
      }
      else
      {
        // Set the playlist, then reload, then the index; the index depends on the reload.
        this.radio.audioService.setPlaylist(this.radio.playlist);
        this.radio.audioService.reload();
        AudioService localAudioService2 = this.radio.audioService;
        Radio48617 localRadio482 = this.radio;
        localAudioService2.setCurrentIndex(Radio48617.access$4400());
      }
      Radio48617 localRadio483 = this.radio;
      Radio48617.access$4400();
      // The follow-up calls run only while a sync is pending.
      if (this.radio.pendingSync)
      {
        Radio48617.access$6900(this.radio);
        Radio48617.access$7000(this.radio);
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    // Only the flag is cleared, and the service reference stays.
    this.radio.serviceBound = false;
  }
}
