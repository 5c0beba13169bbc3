package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps the activity's player service reference and bound flag in step with the binding.
 */
final class RadioPlayerConnection implements ServiceConnection  {
  
  final Radio48607 radio;
  
  RadioPlayerConnection( final Radio48607 radio ) {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected( final ComponentName name, final IBinder service ) {
  	this.radio.audioService = (AudioService)((ServiceBinder)service).getService();
  	this.radio.connected = true;
  	this.radio.updatePlaybackUi();
  	// A paused player that holds this playlist starts the time blinking once the connection is made.
  	if( this.radio.audioService != null && this.radio.isPlaylistActive() 
  			&& this.radio.audioService.getState() == PlayerState.Paused ) {
  		Radio48607.startProgressBlink( this.radio );
  	}
  	if( this.radio.playlist != null && this.radio.audioService != null ) {
  		final Playlist audioServicePlaylist = this.radio.audioService.getPlaylist();
  		// An empty service takes the activity's playlist, but a matching non-empty one replaces
  		// the activity's playlist and adapter, so both share the service's list.
  		if( audioServicePlaylist == null || audioServicePlaylist.size() == 0 ) {
  			this.radio.audioService.setPlaylist( this.radio.playlist );
  			this.radio.audioService.refreshPlaylist();
  			this.radio.audioService.setRepeatMode( RepeatMode.OFF );
  		}
  		else if( this.radio.playlist.matches( audioServicePlaylist ) ) {
  			this.radio.playlist = audioServicePlaylist;
  			this.radio.audioService.refreshPlaylist();
  			this.radio.audioService.setRepeatMode( RepeatMode.OFF );
  			final PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
  			if( adapter != null ) {
  				adapter.setPlaylist( audioServicePlaylist );
  			}
  		}
  		// A refresh requested before the service was connected runs now.
  		if( this.radio.refreshPending ) {
	      Radio48607.playFirstTrack( this.radio );
 				Radio48607.clearRefreshPending( this.radio );
  		}
  	}
  }
  
  @Override
  public final void onServiceDisconnected( final ComponentName name ) {
  	// Only the flag is cleared; audioService keeps its old reference.
  	this.radio.connected = false;
  }
  
}
