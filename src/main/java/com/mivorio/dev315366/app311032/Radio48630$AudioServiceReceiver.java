/*
 * Turns the audio service's broadcasts into updates on the owning Radio48630 screen, writing its
 * package-private views, ticker and status text directly. Every broadcast is dropped unless
 * isPlayingPlaylist() holds, so a different playlist playing in the service never changes this
 * screen. State changes set the play/pause buttons, elapsed time, seek bar and list rows, while
 * position, now-playing text and error broadcasts touch only the time or the title.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio48630$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Set once in the constructor; the activity creates this receiver in onStart and drops it in
	 * onStop.
	 */
	final Radio48630 activity;
	
	public Radio48630$AudioServiceReceiver(Radio48630 activity) {
		this.activity = activity;
	}
	
	/**
	 * Registered without a Handler, so it runs on the main thread and may touch the activity's
	 * views.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if(activity.isPlayingPlaylist()) {
			if("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.STATE");
				intent.getIntExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 0);
				// Enum valueOf throws if the extra is missing or names no PlayerState constant, so
				// the sender must always put a valid state name.
				final PlayerState state = PlayerState.valueOf(stateString);
				switch(state) {
		        	// A new track is starting: show pause, reset the bar and the time to 0:00, and
		        	// take the title from the service when it is bound.
		        	case Preparing:
		        		if(activity.audioService != null) {
		    	    		activity.setTrackTitle(activity.audioService.getNowPlayingText());
		    	    	}
		        		activity.updatePlayButtons(true);
	                    // The ticker starts only once currentTimeView has been looked up;
	                    // setCurrentTimeText fills it lazily, so on the very first Preparing
	                    // broadcast it can still be null here.
	                    if(activity.positionTicker != null) {
	                    	if(activity.currentTimeView != null) {
	                            activity.positionTicker.start();
	                            activity.currentTimeView.setVisibility(View.VISIBLE);
	                    	}
	                    }
	                    if(activity.progressBar != null)
	                    	activity.progressBar.setProgress(0);
	                    activity.setCurrentTimeText("0:00");
	    	    		break;
	        		case Playing:
	        			activity.updatePlaybackUi();
	        			activity.updatePlayButtons(true);
	                    if(activity.positionTicker != null) {
	                    	if(activity.currentTimeView != null) {
	                            activity.positionTicker.start();
	                            activity.currentTimeView.setVisibility(View.VISIBLE);
	                    	}
	                    }
		        		break;
	        		case Paused:
		        		activity.updatePlayButtons(false);
	                    if(activity.positionTicker != null) {
	                    	activity.positionTicker.stop();
	                    }
		        		break;
	        		case Stopped:
	                    // onStop nulls progressBar, so a stop that arrives after a restart looks
	                    // the bar up again before resetting it.
	                    if(activity.progressBar == null) {
	                    	activity.progressBar = (SeekBar) activity.findViewById(R.id.seekbar);
	                    }
	                    if(activity.progressBar != null)
	                    	activity.progressBar.setProgress(0);
	                    activity.setCurrentTimeText("0:00");
	        			activity.updatePlayButtons(false);
	                    if(activity.positionTicker != null) {
	                    	if(activity.currentTimeView != null) {
	                            activity.positionTicker.start();
	                            activity.currentTimeView.setVisibility(View.VISIBLE);
	                    	}
	                    }
	                    // The title is cleared only when it is not already the no-track
	                    // placeholder, so that placeholder survives a stop.
	                    if(activity.statusText != null
	                    		&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
	                        activity.setTrackTitle("");
	                    }
	        			break;
	    			default:
	    				break;
	        	}
				// Rows are redrawn after every state change so the list reflects the new player
				// state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED".equals(action)) {
				// Both branches show the same formatted position; the seek bar is moved only when
				// it has been found.
				if(activity.progressBar != null) {
					int trackPosition = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
					activity.progressBar.setProgress(trackPosition);
					
					String time = TimeFormatter.format(trackPosition);
					activity.setCurrentTimeText(time);
				} else {
					int trackPosition = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
					String time = TimeFormatter.format(trackPosition);
					activity.setCurrentTimeText(time);
				}
			} else if("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            	String text = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.NOW_PLAYING_TEXT");
            	// Null or empty text becomes the no-track placeholder; real text is blanked while
            	// the player is stopped, unless the current title is the placeholder.
            	if(text == null || text.length() == 0) {
            		text = activity.getString(R.string.no_track);
            	} else if(activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
            			&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
            		// Clear the title while playback is stopped.
            		text = "";
            	}
            	activity.setTrackTitle(text);
			} else if("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to update here.
			} else if("com.mivorio.dev315366.app311032.broadcast.ERROR".equals(action)) {
				// A missing message leaves the current title unchanged.
				String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE");
				if(errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
