/*
 * Listens for playback broadcasts from the audio service and mirrors them into the radio
 * activity's controls: the title text, play and pause button visibility, the elapsed-time label,
 * the seek bar and the list rows. A broadcast is dropped unless the service's playlist matches the
 * activity's playlist, so playback of another playlist leaves this screen alone. State broadcasts
 * switch buttons and the progress timer according to PlayerState, position broadcasts move the
 * seek bar and time label, and text and error broadcasts replace the title. The activity creates
 * and registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio48614$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * The activity whose package-level fields and views this receiver reads and writes directly.
	 */
	final Radio48614 radio;
	
	public Radio48614$AudioServiceReceiver(Radio48614 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Checked before any action is dispatched: with the service unbound, or playing a
		// different playlist, isPlayingThisPlaylist is false and every broadcast, including
		// errors, is ignored.
		if (!radio.isPlayingThisPlaylist())
			return;
		if ("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra(
					"com.mivorio.dev315366.app311032.extra.STATE");
				intent.getIntExtra(
				"com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException for an unknown name and
				// NullPointerException when the STATE extra is missing, so a sender must always
				// include a valid PlayerState name.
				PlayerState state = PlayerState.valueOf(stateName);
				switch (state) {
				// Preparing counts as playing for the buttons, so pause shows while the track
				// loads; the time resets to 0:00, and the timer starts only when the time view has
				// already been found.
				case Preparing:
					if (radio.audioService != null) {
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}
					radio.updatePlayPauseButtons(true);
					if (radio.progressTimer != null) {
						if (radio.currentTimeView != null) {
							radio.progressTimer.start();
							radio.currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					if (radio.seekBar != null)
						radio.seekBar.setProgress(0);
					radio.setCurrentTime("0:00");
					break;
				case Stopped:
					// onStop clears the seek bar reference, so it is looked up again here before
					// being reset to zero.
					if (radio.seekBar == null)
						radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
					if (radio.seekBar != null)
						radio.seekBar.setProgress(0);
					radio.setCurrentTime("0:00");
					radio.updatePlayPauseButtons(false);
					if (radio.progressTimer != null) {
						if (radio.currentTimeView != null) {
							radio.progressTimer.start();
							radio.currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					// Blanks the title after a stop unless it already shows the no-track text,
					// which is left in place.
					if (radio.statusText != null
							&& !radio.statusText.equals(radio.getString(R.string.no_track)))
						radio.setTrackTitle("");
					break;
				case Playing:
					radio.refreshNowPlaying();
					radio.updatePlayPauseButtons(true);
					if (radio.progressTimer != null) {
						if (radio.currentTimeView != null) {
							radio.progressTimer.start();
							radio.currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					break;
				case Paused:
					radio.updatePlayPauseButtons(false);
					if (radio.progressTimer != null) {
						// Paused stops the timer but keeps the last elapsed time on screen.
						radio.progressTimer.stop();
					}
					break;
				default:
					break;
				}
				// Update list in case the currently playing item has changed.
				BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
		} else if ("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED".equals(action)) {
				// The same position extra feeds both the seek bar and TimeFormatter; a missing
				// extra reads as 0. Without a seek bar only the time label changes.
				if (radio.seekBar != null) {
					int progressPosition = intent.getIntExtra(
							"com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(progressPosition);
					radio.setCurrentTime(TimeFormatter.format(progressPosition));
				} else {
					int progressPosition = intent.getIntExtra(
							"com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
					radio.setCurrentTime(TimeFormatter.format(progressPosition));
				}
		} else if ("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String text = intent.getStringExtra(
					"com.mivorio.dev315366.app311032.extra.NOW_PLAYING_TEXT");
			// Missing or empty text falls back to the no-track string. Non-empty text is blanked
			// while the service is stopped and the title is not the no-track text, matching the
			// Stopped case above.
			if (text == null || text.length() == 0) {
				text = radio.getString(R.string.no_track);
			} else {
				if (radio.audioService != null
						&& radio.audioService.getState() == PlayerState.Stopped
						&& radio.statusText != null
						&& !radio.statusText.equals(radio.getString(R.string.no_track)))
					text = "";
			}
			radio.setTrackTitle(text);
		} else if ("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED".equals(action)) {
			
		} else if ("com.mivorio.dev315366.app311032.broadcast.ERROR"
				.equals(action)) {
			String errorMessage = intent
					.getStringExtra("com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE");
			// A broadcast without a message leaves the title unchanged.
			if (errorMessage != null) {
				radio.setTrackTitle(errorMessage);
			}
		}
	}
}
