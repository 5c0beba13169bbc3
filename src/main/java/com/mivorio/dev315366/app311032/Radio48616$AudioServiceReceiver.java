/*
 * Turns audio-service broadcasts into updates of the Radio48616 screen, but only while the service
 * is playing that activity's own playlist. The action string picks the branch. State changes
 * switch the play and pause buttons and the time display, then redraw the list. Position changes
 * move the seek bar and the time text, now-playing changes rewrite the title, and errors show
 * their message as the title. Every change goes through the activity's static helpers and its
 * package-visible fields; the activity registers this receiver in onStart and unregisters it in
 * onStop.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio48616$AudioServiceReceiver extends BroadcastReceiver {
	final Radio48616 activity;

	public Radio48616$AudioServiceReceiver(final Radio48616 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		// isServicePlayingPlaylist is false when the service is unbound, the activity has no
		// playlist, or the two playlists do not match; any broadcast in those cases is dropped.
		if (activity.isServicePlayingPlaylist()) {
			if ("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED".equals(action)) {
				String stateValue = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.STATE");
				int type = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException for a name that is not a PlayerState
				// constant and NullPointerException when the extra is missing; neither is caught
				// here.
				PlayerState state = PlayerState.valueOf(stateValue);
				switch (state) {
				// A track is starting: show its title, switch to the pause button, start the time
				// display and zero both the seek bar and the time text.
				case Preparing:
					if (activity.audioService != null) {
						Radio48616.showTrackTitle(activity, activity.audioService.getNowPlayingText());
					}
					Radio48616.setPlayingButtons(activity, true);
					Radio48616.startTimeDisplay(activity);
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					Radio48616.showCurrentTime(activity, "0:00");
					break;
				case Stopped:
					Radio48616.resetProgress(activity);
					Radio48616.setPlayingButtons(activity, false);
					Radio48616.startTimeDisplay(activity);
					// The title is cleared on stop unless it already reads no_track, so that
					// message stays in place.
					if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						Radio48616.showTrackTitle(activity, "");
					}
					break;
				case Playing:
					Radio48616.isSeekBarShown();
					Radio48616.isTimeShown();
					// updatePlaybackUi re-reads the service position and, while the service plays,
					// posts progressUpdater one second ahead.
					activity.updatePlaybackUi();
					Radio48616.setPlayingButtons(activity, true);
					Radio48616.startTimeDisplay(activity);
					break;
				case Paused:
					Radio48616.setPlayingButtons(activity, false);
					// Paused only stops the timer; the time text keeps its last value.
					Radio48616.stopTimeDisplay(activity);
					break;
				default:
					break;
				}

				// The adapter is notified after every state, including ones with no case above, so
				// the rows are redrawn.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED".equals(action)) {
				// Without a seek bar only the time text follows the position.
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					Radio48616.showCurrentTime(activity, Radio48616.formatTime(position));
				} else {
					Radio48616.isTimeShown();
					int duration = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
					Radio48616.showCurrentTime(activity, Radio48616.formatTime(duration));
				}
			} else if ("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Radio48616.isNowPlayingShown();
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.NOW_PLAYING_TEXT");
				// A null or empty text falls back to no_track. Otherwise, when the service is
				// Stopped and the title does not already read no_track, the title is blanked
				// instead.
				if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else {
					if ((activity.audioService != null) && (activity.audioService.getState() == PlayerState.Stopped) && (activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				}
				Radio48616.showTrackTitle(activity, nowPlayingText);
			} else if ("com.mivorio.dev315366.app311032.broadcast.ERROR".equals(action)) {
				// An ERROR broadcast without a message extra leaves the title unchanged.
				String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE");

				if (errorMessage != null) {
					Radio48616.showTrackTitle(activity, errorMessage);
				}
			}
		}
	}
}
