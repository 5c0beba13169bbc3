package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio48654 to the audio service and reconciles the two playlists on connect.
 */
final class Radio48654AudioServiceConnection
  implements ServiceConnection
{
  final Radio48654 radio;

  Radio48654AudioServiceConnection(Radio48654 paramRadio48654)
  {
    this.radio = paramRadio48654;
  }

  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    // The binder must be a ServiceBinder, or this cast throws.
    this.radio.audioService = ((AudioService)((ServiceBinder)paramIBinder).getService());
    this.radio.serviceBound = true;
    // refreshPlayback runs before the playlists are reconciled, so it reflects the service's state
    // at connect time.
    this.radio.refreshPlayback();
    // Blinks the time only when the service is paused on this screen's playlist.
    if ((this.radio.audioService != null) && (this.radio.isServicePlayingPlaylist()) && (this.radio.audioService.getState() == PlayerState.Paused))
      this.radio.progressTimer.stop();
    if ((this.radio.playlist != null) && (this.radio.audioService != null))
    {
      Playlist localPlaylist = this.radio.audioService.getPlaylist();
      // A missing or empty service playlist receives ours. A non-empty one that matches ours
      // replaces ours.
      if ((localPlaylist != null) && (localPlaylist.size() != 0))
      {
        // A non-matching service list is left alone, and this screen keeps its own.
        if (this.radio.playlist.matches(localPlaylist))
        {
          // The adapter is repointed so that the rows match the adopted playlist.
          this.radio.playlist = localPlaylist;
          // Both now share the service's instance, so edits through either reference affect one
          // list.
          this.radio.audioService.refreshPlaylist();
          this.radio.audioService.setRepeatMode(RepeatMode.OFF);
          PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.radio.getListAdapter();
          if (localPlaylistAdapter != null)
            localPlaylistAdapter.setPlaylist(localPlaylist);
        }
      }
      else
      {
        // Repeat is turned off after the hand-over, the same as on the adopt path.
        this.radio.audioService.setPlaylist(this.radio.playlist);
        this.radio.audioService.refreshPlaylist();
        this.radio.audioService.setRepeatMode(RepeatMode.OFF);
      }
      // The follow-up runs only while a selection is pending.
      if (this.radio.needsSelection)
      {
        // This runs only when both a playlist and the service are present. Otherwise a pending
        // selection is not acted on here.
        this.radio.updateList(this.radio.getListView());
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
