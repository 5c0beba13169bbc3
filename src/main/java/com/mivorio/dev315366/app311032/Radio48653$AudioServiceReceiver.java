/*
 * Turns AudioService broadcasts into screen updates on the owning Radio48653 activity. Player
 * state changes switch the play and pause buttons, the progress timer and the title; position
 * changes move the seek bar and time text; text and error broadcasts set the title. A broadcast is
 * ignored unless the service holds the activity's playlist. The activity registers this receiver
 * in onStart and unregisters it in onStop.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio48653$AudioServiceReceiver extends BroadcastReceiver {

	final Radio48653 activity;

	public Radio48653$AudioServiceReceiver(Radio48653 activity) {
		this.activity = activity;
	}
	
	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
    	
    	/* only react to events for this activity's playlist */
    	if (this.activity.isPlayingThisPlaylist()) {
        	
        	if ("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED".equals(action)) {
        		String stateName = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.STATE");
        		intent.getIntExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 0);
        		// valueOf throws IllegalArgumentException for an unknown name and
        		// NullPointerException when the STATE extra is missing.
        		PlayerState state = PlayerState.valueOf(stateName);
        		switch (state) {
        		// Preparing resets the seek bar and time to zero and shows pause, since this
        		// branch runs only when the service holds this playlist.
        		case Preparing:
        			if (this.activity.audioService != null) {
        				activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
        			}
        			this.activity.updatePlayPauseButtons(/* startProgress = */ true);
        			this.activity.startProgressUpdates();
        			if (this.activity.seekBar != null) {
        				this.activity.seekBar.setProgress(0);
        			}
        			this.activity.setTimeText("0:00");
        			break;
        		// Stopped resets progress, shows play, and clears the title unless it already
        		// shows the no_track text.
        		case Stopped:
        			this.activity.resetProgress();
        			this.activity.updatePlayPauseButtons(/* startProgress = */ false);
        			this.activity.startProgressUpdates();
        			if (this.activity.statusText != null && !this.activity.statusText.equals(activity.getString(R.string.no_track))) {
        				this.activity.setTrackTitle("");
        			}
        			break;
        		case Playing:
                    this.activity.updateNowPlaying();
        			this.activity.updatePlayPauseButtons(/* startProgress = */ true);
        			this.activity.startProgressUpdates();
        			break;
        		// Paused shows play and stops the timer, leaving the position and time text as
        		// they are.
        		case Paused:
        			this.activity.updatePlayPauseButtons(/* startProgress = */ false);
        			this.activity.stopProgressUpdates();
        			break;
        		default:
        			break;
        		}
        		// Every state change redraws the list rows so they match the new state.
        		BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
        		if (adapter != null) {
        			adapter.notifyDataSetChanged();
        		}
        	} else if ("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED".equals(action)) {
        		// The time text is updated even when no seek bar has been found.
        		if (this.activity.seekBar != null) {
            		int position = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
	        		this.activity.seekBar.setProgress(position);
	        		this.activity.setTimeText(TimeFormatter.format(position));
        		} else {
            		int position = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
	        		this.activity.setTimeText(TimeFormatter.format(position));
        		}
        	} else if ("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        		String text = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.NOW_PLAYING_TEXT");
        		// Missing or empty text becomes the no_track string. Non-empty text is blanked
        		// when the service is stopped and the title is not no_track. Example: service
        		// Stopped, title Song and text Song give an empty title.
        		if (text == null || text.length() == 0) {
        			text = activity.getString(R.string.no_track);
        		} else {
        			if (this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped &&
        					this.activity.statusText != null && !this.activity.statusText.equals(activity.getString(R.string.no_track))) {
        				text = "";
        			}
        		}
        		activity.setTrackTitle(text);
        	} else if ("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED".equals(action)) {
        	} else if ("com.mivorio.dev315366.app311032.broadcast.ERROR".equals(action)) {
        		// A null message leaves the title unchanged.
        		String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE");
        		if (errorMessage != null) {
        			this.activity.setTrackTitle(errorMessage);
        		}
        	}
        	
    	}
    	
	}
}
