/*
 * Updates the owning activity's playback controls from the audio service's broadcasts. Nothing
 * happens unless the activity's playlist is the one the service holds, so playback of another
 * playlist never moves this screen's seek bar or title. A state change sets the play and pause
 * buttons, the blinking time indicator, the seek bar and the title, then redraws the list.
 * Position broadcasts update the elapsed time, and text and error broadcasts replace the title. It
 * writes directly into the activity's package-visible fields, and because it is registered without
 * a handler, onReceive runs on the main thread.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio48634$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * Set once by the constructor and then used without null checks, so it must not be null.
	 */
	final Radio48634 activity;
	
	public Radio48634$AudioServiceReceiver(Radio48634 activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		final String action = intent.getAction();
		
		// Verify that active playlist is the one being updated
		if (activity.isAudioActive()) {
			
			if ("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.STATE");
				intent.getIntExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 0);
				// valueOf throws when the STATE extra is missing or is not a PlayerState constant
				// name.
				PlayerState state = PlayerState.valueOf(stateString);
				switch (state) {
				case Preparing:
					if (activity.audioService != null) 
						activity.setTrackTitle(activity.audioService.getNowPlayingText());

					activity.setPlayButtons(true);

					if (activity.blinkTimer != null && activity.timeCurrent != null) { 
				    	activity.blinkTimer.start();
						activity.timeCurrent.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}

					activity.setTimeText("0:00");
					break;
				case Stopped:
					// onStop clears seekBar, so the view is looked up again before it is reset.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					activity.setPlayButtons(false);
					if (activity.blinkTimer != null && activity.timeCurrent != null) {
				    	activity.blinkTimer.start();
						activity.timeCurrent.setVisibility(View.VISIBLE);
					}
					// The title is cleared unless it already shows the no-track string.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					// refreshPlaybackUi fills the title and time from the service and schedules
					// the progress tick.
					activity.refreshPlaybackUi();

					activity.setPlayButtons(true);

					if (activity.blinkTimer != null && activity.timeCurrent != null) {
				    	activity.blinkTimer.start();
						activity.timeCurrent.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					activity.setPlayButtons(false);
					
					// Paused stops only the blinking; the time text and seek bar keep their last
					// values.
					if (activity.blinkTimer != null) {
						activity.blinkTimer.stop();
					}
					break;
				default:
					break;
				}
               	
				// update list
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				// Runs after every state broadcast, whichever case ran, so list rows redraw with
				// the new player state; a list without an adapter is skipped.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing position extra counts as 0; without a seek bar only the time text
					// changes.
					int position = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
		        	activity.setTimeText(TimeFormatter.format(position));
				}
				else {
					int position = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
		        	activity.setTimeText(TimeFormatter.format(position));
				}
			}
			else if ("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.NOW_PLAYING_TEXT");
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				}
	    		else {
	    			if (activity.audioService != null) {
		    			PlayerState state = activity.audioService.getState();
						// Example: the service is stopped and the title is empty, so new text for
						// a track stays empty; if the title shows the no-track string, the new
						// text is shown.
						if (state == PlayerState.Stopped 
						&& activity.statusText != null 
						&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
							// keep the status cleared while stopped
							nowPlayingText = "";
						}
	    			}
	    		}
				activity.setTrackTitle(nowPlayingText);
			}
			else if ("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED".equals(action)) {
				; // nothing to do
			}
			else if ("com.mivorio.dev315366.app311032.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the title unchanged.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
			else {
				; // ignore
			}
		}
	}  
}
