/*
 * Turns the audio service's broadcasts into updates of the activity's title, time label, seek bar,
 * play and pause buttons and list. Each broadcast is ignored unless the service is playing the
 * activity's own playlist. STATE_CHANGED, POSITION_CHANGED, NOW_PLAYING_TEXT_CHANGED and ERROR
 * each update the screen, while TRACK_CHANGED is matched but does nothing. The receiver reads and
 * writes the activity's package-private fields and calls its helpers directly.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio48654$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * Activity whose package-private fields and methods this receiver updates; onStart passes it
	 * in when it creates the receiver.
	 */
	final Radio48654 radio;

	public Radio48654$AudioServiceReceiver(Radio48654 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Only handle events if we're playing the current playlist.
		if (radio.isServicePlayingPlaylist()) {
			if ("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.STATE");
				int type = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 0);
				// The STATE extra must name a PlayerState constant, because valueOf throws for
				// null or for an unknown name.
				switch (PlayerState.valueOf(state)) {
					// Preparing fetches the now-playing text, shows the playing buttons, starts
					// the timer and resets the seek bar and time to zero.
					case Preparing:
						if (radio.audioService != null) {
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						}
						radio.updatePlayButtons(true);
						Radio48654.resumeTimer(radio);
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setTimeText("0:00");
						break;
					// Stopped zeroes the progress and shows the play button. It also clears the
					// title unless the title already shows the no_track text.
					case Stopped:
						Radio48654.resetProgress(radio);
						radio.updatePlayButtons(false);
						Radio48654.resumeTimer(radio);
						if (
							radio.statusText != null
							&& !radio.statusText.equals(radio.getString(R.string.no_track))
						) {
							radio.setTrackTitle("");
						}
						break;
					case Playing:
						radio.refreshPlayback();
						radio.updatePlayButtons(true);
						Radio48654.resumeTimer(radio);
						break;
					// Pausing stops the timer so the time label holds still until playback
					// resumes.
					case Paused:
						radio.updatePlayButtons(false);
						if (radio.progressTimer != null) {
							radio.progressTimer.stop();
						}
						break;
					default:
						break;
				}

				// After any state change the list is redrawn so its rows can reflect the new
				// state.
				BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED".equals(action)) {
				int position;

				// The position is shown as text in both branches; only the seek bar update needs
				// the view.
				if (radio.seekBar != null) {
					position = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormatter.format(position));
				}
				else {
					position = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormatter.format(position));
				}
			}
			else if ("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String playbackText;

				playbackText = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.NOW_PLAYING_TEXT");
				// A missing or empty text shows the no_track string. While the service is stopped,
				// a title other than no_track is blanked instead of taking the new text.
				if (playbackText == null || playbackText.length() == 0) {
					playbackText = radio.getString(R.string.no_track);
				}
				else if (radio.audioService != null && radio.audioService.getState() == PlayerState.Stopped) {
					// The current track was stopped, so clear the track title.
					if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						playbackText = "";
					}
				}
				radio.setTrackTitle(playbackText);
			}
			else if ("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.mivorio.dev315366.app311032.broadcast.ERROR".equals(action)) {
				// An error message replaces the title; a broadcast without a message changes
				// nothing.
				String message = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE");
				if (message != null) {
					radio.setTrackTitle(message);
				}
			}
		}
	}
}
