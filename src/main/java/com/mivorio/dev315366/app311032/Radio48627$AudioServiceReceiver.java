/*
 * Reflects the audio service's broadcasts in the activity's player controls: state changes, seek
 * position, now-playing text and errors. Every broadcast is dropped unless
 * activity.isPlayingHere() holds, so a service playing another playlist never touches this screen.
 * Each branch reads one extra from the intent and writes through the activity's helpers
 * (setTrackTitle, setTimeText, updatePlayPauseButtons) and its seekBar field, which is null after
 * onStop clears it. The activity registers an instance in onStart and unregisters it in onStop.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * BroadcastReceiver that handles updating the views when playback occurs
 */
public class Radio48627$AudioServiceReceiver extends BroadcastReceiver {

	final Radio48627 activity;

	public Radio48627$AudioServiceReceiver(Radio48627 activity) {
		this.activity = activity;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isPlayingHere()) {
			if ("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.STATE");
				intent.getIntExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 0);
				// valueOf needs the exact constant name, so the service must send PlayerState
				// names; a missing extra throws NullPointerException and an unknown name throws
				// IllegalArgumentException.
				PlayerState state = PlayerState.valueOf(stateName);
				switch (state) {
					case Preparing: {
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						Radio48627.stopBlinking(activity);
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						break;
					}
					case Paused: {
						activity.updatePlayPauseButtons(false);
						Radio48627.startBlinking(activity);
						break;
					}
					case Stopped: {
						Radio48627.resetSeekBar(activity);
						activity.updatePlayPauseButtons(false);
						Radio48627.stopBlinking(activity);
						// The title is blanked only when it is not already the no-track text, so a
						// player that never had a track keeps that placeholder.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					}
					case Playing: {
						activity.updatePlayerState();
						activity.updatePlayPauseButtons(true);
						Radio48627.stopBlinking(activity);
						break;
					}
					default: {
						break;
					}
				}
				// Rows are redrawn after every state change so the list reflects the new state of
				// the shared playlist.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeText(Radio48627.formatTime(position));
				} else {
					int position = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
					activity.setTimeText(Radio48627.formatTime(position));
				}
			} else if ("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.NOW_PLAYING_TEXT");
				// An empty text falls back to the no-track string; a real text is blanked instead
				// when the service has stopped and the title is not already the placeholder,
				// matching the Stopped branch.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					text = "";
				}
				activity.setTrackTitle(text);
			} else if ("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do
			} else if ("com.mivorio.dev315366.app311032.broadcast.ERROR".equals(action)) {
				String errMsg = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE");
				if (errMsg != null) {
					activity.setTrackTitle(errMsg);
				}
			}
		}
	}
}
