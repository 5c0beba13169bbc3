/*
 * Turns the audio service's broadcasts into updates of the radio activity's track title, play and
 * pause buttons, time display, seek bar and list rows. Before handling anything it checks that the
 * service is playing this activity's own playlist. The activity creates it in onStart with itself
 * as the target, registers it for the state, now-playing text, position, track-changed and error
 * actions, and unregisters it in onStop.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio48620$AudioServiceReceiver extends BroadcastReceiver {
  	/**
  	 * The activity whose views and fields every branch updates; fixed at construction.
  	 */
  	final Radio48620 activity;
  
    
  	public Radio48620$AudioServiceReceiver(Radio48620 activity) {
	   super();
	   this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
		// Broadcasts are dropped unless the service is bound and holds the same playlist as the
		// activity, so errors and position updates from another playlist never reach this screen.
		if(!activity.isPlayingPlaylist()) {
			return;
		}
        // The state arrives as the name of a PlayerState constant.
        if("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED".equals(action)) {
			String playerState = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.STATE");
			intent.getIntExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 0); 
			// Enum valueOf throws on a null or unknown name, so a state broadcast without a valid
			// STATE extra ends this call with an exception.
			switch(PlayerState.valueOf(playerState)) {
				// A new track is starting: take its title from the service, show the pause button,
				// steady the time display and rewind the seek bar and clock to zero.
				case Preparing:
				    if(activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
				    }
				    activity.updatePlayPauseButtons(true);
				    activity.stopTimeBlink();
				    if(activity.seekBar != null) {
				    	activity.seekBar.setProgress(0);
				    }
				    activity.setTimeText("0:00");
					break;
				// On stop the title is blanked, but a title that already reads "no track" is left
				// alone so that message stays visible.
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.stopTimeBlink();
					if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
			        	activity.setTrackTitle("");
					}
					break;
				case Playing: {
					// Update everything to current track
					activity.updateNowPlaying();
					activity.updatePlayPauseButtons(true);
					activity.stopTimeBlink();
				} break;
				// Paused shows the play button and hands the time display to startTimeBlink.
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.startTimeBlink();
					break;
				default:
					break;
			}

			// Let the list items reflect the new player state
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			// Each state change is followed by a redraw, so rows that show per-track player state
			// stay in step with the service.
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
    	} else if("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED".equals(action)) {
			// The position extra defaults to 0, so a broadcast without it resets the clock to
			// 0:00.
			if(activity.seekBar != null) {
		    	int progress = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(progress);
	        	activity.setTimeText(TimeFormatter.format(progress));
			} else {
	        	int progress = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
	        	// Without a seek bar, just keep the time updated
	        	activity.setTimeText(TimeFormatter.format(progress));
			}
    	} else if("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
    		String songName = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.NOW_PLAYING_TEXT");
    		// Empty or missing text is replaced by the "no track" string. Non-empty text is
    		// blanked while the service is stopped, unless the title already reads "no track",
    		// which mirrors the Stopped case above.
    		if(songName != null && songName.length() != 0) {
    			if(activity.audioService != null
    					&& activity.audioService.getState() == PlayerState.Stopped
    					&& activity.statusText != null
    					&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
    				songName = "";
    			}
    		} else {
    			songName = activity.getString(R.string.no_track);
    		}
			activity.setTrackTitle(songName);
    	} else if(!"com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED".equals(action)
    			&& "com.mivorio.dev315366.app311032.broadcast.ERROR".equals(action)) {
			// TRACK_CHANGED matches no branch and is ignored; an ERROR broadcast shows its message
			// as the title, and one without a message leaves the title unchanged.
			String errorStatus = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE");
    		if(errorStatus != null) {
    			activity.setTrackTitle(errorStatus);
    		}
    	}
    }
}
