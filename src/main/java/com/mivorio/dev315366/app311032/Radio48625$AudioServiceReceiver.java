/*
 * Reacts to playback broadcasts from the audio service by updating the Radio48625 activity's track
 * title, time text, seek bar, play and pause buttons, and progress timer. The activity passes
 * itself in through the constructor. It registers this receiver in onStart for the STATE_CHANGED,
 * POSITION_CHANGED, NOW_PLAYING_TEXT_CHANGED, TRACK_CHANGED and ERROR actions, and unregisters it
 * in onStop. Every broadcast is ignored unless the service is playing the activity's own playlist.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives notifications from the audio service regarding state changes, etc.
 * These indicate to the user when progress starts or stops, etc.
 */
public class Radio48625$AudioServiceReceiver extends BroadcastReceiver {

	final Radio48625 activity;

	public Radio48625$AudioServiceReceiver(Radio48625 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// All actions are ignored unless the service's playlist matches the activity's, so
		// broadcasts about another playlist leave this screen as it is.
		if (activity.isPlayingThisPlaylist()) {
	        if ("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED".equals(action)) {
	        	String stateString = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.STATE");
	        	intent.getIntExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 0);
	        	// valueOf throws when the STATE extra is missing or is not a PlayerState name.
	        	PlayerState state = PlayerState.valueOf(stateString);
	        	switch (state) {
	        	// Preparing shows the service's now-playing text and the pause button, and sets
	        	// both the seek bar and the time back to zero.
	        	case Preparing:
	        		if (activity.audioService != null) {
	        			activity.setTrackTitle(activity.audioService.getNowPlayingText());
	        		}
	        		activity.updatePlayPauseButtons(true);
			    	activity.startProgressTimer();
			    	if (activity.seekBar != null) activity.seekBar.setProgress(0);
					activity.setCurrentTimeText("0:00");
	        		break;
        		// Stopped resets the seek bar and shows the play button; the title is blanked
        		// unless it currently holds the no_track text.
        		case Stopped:
        			activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
			    	activity.startProgressTimer();
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
        			break;
	        	// Playing refreshes the title and position from the service before the pause
	        	// button is shown.
	        	case Playing:
	        		activity.refreshPlaybackUi();
	        		activity.updatePlayPauseButtons(true);
			    	activity.startProgressTimer();
	        		break;
	        	// Paused shows the play button and stops the timer, so the last time stays on
	        	// screen.
	        	case Paused:
					activity.updatePlayPauseButtons(false);
			    	activity.stopProgressTimer();
	        		break;
	        	default:
	        		break;
	        	}

	        	// The list is redrawn after every state change so that its rows follow playback.
	        	BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
	        	if (adapter != null) adapter.notifyDataSetChanged();
	        }

	        else if ("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED".equals(action)) {
	        	// The position extra defaults to 0; without a seek bar only the time text changes.
	        	if (activity.seekBar != null) {
			        int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
			        activity.seekBar.setProgress(seekPosition);
			        activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
	        	}
	        	else {
			        int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
			    	activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
	        	}
	        }

	        else if ("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        		String title = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.NOW_PLAYING_TEXT");
	        	// A missing or empty title becomes the no_track text. A real title is blanked
	        	// while the service is stopped, unless the text shown is already no_track.
	        	if (title != null && title.length() != 0) {
		        	if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
		        			&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
		        		title = "";
		        	}
	        	}
	        	else {
	        		title = activity.getString(R.string.no_track);
	        	}
	        	activity.setTrackTitle(title);
	        }

	        else if ("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED".equals(action)) {
	        	// Nothing to update.
	        }

	        else if ("com.mivorio.dev315366.app311032.broadcast.ERROR".equals(action)) {
	        	String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE");
	        	// An error replaces the title with its message; a broadcast without a message
	        	// changes nothing.
	        	if (errorMessage != null) activity.setTrackTitle(errorMessage);
	        }
		}
	}
}
