/*
 * Connects Radio48616 to the audio playback service. On connect it stores the service, sets
 * serviceBound and refreshes the playback UI, and stops the time display when
 * isServicePlayingPlaylist() holds and the service is Paused. When both the screen playlist and
 * the service exist, a missing or empty service playlist receives ours. A non-empty matching one
 * is taken over by the screen and its list adapter. Both branches apply
 * Radio48616.getDefaultRepeatMode(). A pending playlist sync plays the first track and clears the
 * flag, and disconnect only clears serviceBound.
 */
package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioAudioServiceConnection
  implements ServiceConnection
{
  final Radio48616 radio;

  RadioAudioServiceConnection(Radio48616 paramRadio)
  {
    this.radio = paramRadio;
  }

  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    // The binder must be a ServiceBinder; any other binder type throws ClassCastException here.
    this.radio.audioService = ((AudioService)((ServiceBinder)paramIBinder).getService());
    this.radio.serviceBound = true;
    Radio48616 localRadio = this.radio;
    Radio48616.isTimeShown();
    this.radio.updatePlaybackUi();
    if ((this.radio.audioService != null) && (this.radio.isServicePlayingPlaylist()) && (this.radio.audioService.getState() == PlayerState.Paused))
      Radio48616.stopTimeDisplay(this.radio);
    if ((this.radio.playlist != null) && (this.radio.audioService != null))
    {
      Playlist localPlaylist = this.radio.audioService.getPlaylist();
      // A service with no playlist, or an empty one, receives ours. A non-empty one that matches
      // ours is adopted.
      if ((localPlaylist != null) && (localPlaylist.size() != 0))
      {
        // the service already holds a playlist: adopt it when it matches ours
        if (this.radio.playlist.matches(localPlaylist))
        {
          // After this assignment the screen and the service share one Playlist object.
          this.radio.playlist = localPlaylist;
          this.radio.audioService.refreshPlaylist();
          AudioService localAudioService4 = this.radio.audioService;
          Radio48616 localRadio4 = this.radio;
          // The repeat mode comes from Radio48616 in both branches, not from the service's earlier
          // setting.
          localAudioService4.setRepeatMode(Radio48616.getDefaultRepeatMode());
          Radio48616 localRadio5 = this.radio;
          Radio48616.isDownloadStatusShown();
          // The list adapter may not exist yet, so the adopted playlist is handed over only when
          // it does.
          PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.radio.getListAdapter();
          if (localPlaylistAdapter != null)
            localPlaylistAdapter.setPlaylist(localPlaylist);
        }
      }
      else
      {
        // Pushes our playlist, commits it, then sets the repeat mode, in that order.
        this.radio.audioService.setPlaylist(this.radio.playlist);
        this.radio.audioService.refreshPlaylist();
        AudioService localAudioService2 = this.radio.audioService;
        Radio48616 localRadio2 = this.radio;
        localAudioService2.setRepeatMode(Radio48616.getDefaultRepeatMode());
      }
      Radio48616 localRadio3 = this.radio;
      Radio48616.isDownloadStatusShown();
      // This check runs only when both playlist and service were present, so otherwise
      // needsPlaylistSync stays set for a later connect.
      if (this.radio.needsPlaylistSync)
      {
        Radio48616.playFirstTrack(this.radio);
        Radio48616.clearPlaylistSync(this.radio);
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    // audioService keeps its last reference after disconnect; only the flag changes.
    this.radio.serviceBound = false;
  }
}
