/*
 * Turns AudioService broadcasts into screen updates for a Radio48632 activity. State changes drive
 * the play/pause buttons, progress timer, seek bar and title; position broadcasts set the seek bar
 * and time text; now-playing and error broadcasts set the title. The activity creates it in
 * onStart and unregisters it in onStop.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio48632$AudioServiceReceiver extends BroadcastReceiver {

	final Radio48632 activity;

	public Radio48632$AudioServiceReceiver(Radio48632 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		// isPlayingPlaylist needs a bound service whose playlist is this activity's own.
		// Broadcasts about another playlist, or ones arriving before binding, change nothing on
		// screen.
		if (!activity.isPlayingPlaylist()) {
			return;
		}

		if ("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED".equals(action)) {
			String stateString = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.STATE");
			intent.getIntExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 0);
			// Enum.valueOf throws if the STATE extra is missing or names no PlayerState.
			PlayerState state = PlayerState.valueOf(stateString);
			switch (state) {
			case Preparing:
				if (activity.audioService != null) {
					Radio48632.updateTrackTitle(activity, activity.audioService.getNowPlayingText());
				}
				// setPlayPause(true) shows the pause button only while the service still plays
				// this activity's playlist.
				Radio48632.setPlayPause(activity, true);
				// Starts the progress timer and forces the time text visible.
				Radio48632.stopTimeBlink(activity);
				if (activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}
				Radio48632.updateTimeText(activity, "0:00");
				break;
			case Playing:
				Radio48632.isSeekable();
				Radio48632.showsElapsedTime();
				activity.updateNowPlaying();

				Radio48632.setPlayPause(activity, true);
				Radio48632.stopTimeBlink(activity);
				break;
			case Paused:
				Radio48632.setPlayPause(activity, false);
				// Stops the progress timer while paused.
				Radio48632.startTimeBlink(activity);
				break;
			case Stopped:
				Radio48632.resetProgress(activity);
				Radio48632.setPlayPause(activity, false);
				Radio48632.stopTimeBlink(activity);
				// On stop the title is blanked, unless it is unset or already shows the no-track
				// string.
				if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					Radio48632.updateTrackTitle(activity, "");
				}
				break;
			default:
				break;
			}

			// update the list
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			// Redraws the rows so per-track indicators follow the new state.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED".equals(action)) {
			// nothing to do
		} else if ("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED".equals(action)) {
			if (activity.seekBar != null) {
				int position = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(position);
				Radio48632.updateTimeText(activity, Radio48632.formatTime(position));
			} else {
				Radio48632.showsElapsedTime();
				int position = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
				Radio48632.updateTimeText(activity, Radio48632.formatTime(position));
			}
		} else if ("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			Radio48632 iActivity = activity;
			Radio48632.showsNowPlayingText();
			String text = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.NOW_PLAYING_TEXT");
			// A missing text shows no-track. A real text is blanked while the service is stopped,
			// unless the current title is unset or already no-track.
			if (text == null || text.length() == 0) {
				text = iActivity.getString(R.string.no_track);
			} else if (activity.audioService != null
					&& activity.audioService.getState() == PlayerState.Stopped) {
				if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					text = "";
				}
			}
			Radio48632.updateTrackTitle(iActivity, text);
		} else if ("com.mivorio.dev315366.app311032.broadcast.ERROR".equals(action)) {
			String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE");
			if (errorMessage != null) {
				Radio48632.updateTrackTitle(activity, errorMessage);
			}
		}
	}
}
