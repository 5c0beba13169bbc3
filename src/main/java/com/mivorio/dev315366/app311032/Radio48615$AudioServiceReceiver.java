/*
 * Turns audio service broadcasts into updates of the radio activity's screen. Every broadcast is
 * ignored unless radio.isPlayingPlaylist() holds, so a service busy with another playlist leaves
 * this screen alone. STATE_CHANGED switches on the PlayerState extra to set the play and pause
 * buttons, the progress ticker, the seek bar and the time text, then redraws the list.
 * POSITION_CHANGED moves the seek bar and time, and NOW_PLAYING_TEXT_CHANGED and ERROR set the
 * track title. It reads and writes the activity's package-private fields (seekBar, progressTicker,
 * timeCurrentView, statusText), so those are shared with Radio48615.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio48615$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * The activity that created and registered this receiver in its onStart; its onStop
	 * unregisters it again.
	 */
	final Radio48615 radio;

	public Radio48615$AudioServiceReceiver(Radio48615 r) {
		radio = r;
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (radio.isPlayingPlaylist()) {
			if ("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED".equals(action)) {

				// Enum.valueOf throws NullPointerException when the STATE extra is missing and
				// IllegalArgumentException when it names no PlayerState constant.
				PlayerState state = PlayerState.valueOf(
						intent.getStringExtra("com.mivorio.dev315366.app311032.extra.STATE"));
				intent.getIntExtra(
						"com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 0);

				switch (state) {
				// A new track is loading: the title comes from the service, and the seek bar and
				// time go back to the start.
				case Preparing:
					if (radio.audioService != null) {
						radio.setTrackTitle(
								radio.audioService.getNowPlayingText());
					}
					radio.updatePlayButtons(true);
					// Start the progress ticker and show the time
					if (radio.progressTicker != null && radio.timeCurrentView != null) {
						radio.progressTicker.start();

						radio.timeCurrentView.setVisibility(View.VISIBLE);
					}
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setTimeText("0:00");


					break;

				case Stopped:

					// onStop clears seekBar, so it is looked up again here before being reset.
					if (radio.seekBar == null) {
						radio.seekBar =
								(SeekBar)radio.findViewById(R.id.seekbar);
					}
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setTimeText("0:00");

					radio.updatePlayButtons(false);

					// Start the progress ticker and show the time

					if (radio.progressTicker != null && radio.timeCurrentView != null) {
						radio.progressTicker.start();
						radio.timeCurrentView.setVisibility(View.VISIBLE);
					}

					// The title is blanked unless it already shows the no_track text.
					if (radio.statusText != null &&
							!radio.statusText.equals(radio.getString(R.string.no_track))) {
						radio.setTrackTitle("");
					}


					break;
				case Playing:

					radio.updatePlaybackUi();

					radio.updatePlayButtons(true);

					// Start the progress ticker and show the time
					if (radio.progressTicker != null && radio.timeCurrentView != null) {
						radio.progressTicker.start();
						radio.timeCurrentView.setVisibility(View.VISIBLE);

					}

					break;

				// Pausing keeps the current time text but stops the ticker that the other states
				// start.
				case Paused:
					radio.updatePlayButtons(false);

					if (radio.progressTicker != null) {
						radio.progressTicker.stop();
					}

					break;

				default:
					break;
				}

				// Update list in case adjacent tracks are either being buffered or played

				BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED".equals(action)) {
				// The position extra defaults to 0, and the same value feeds both the seek bar
				// progress and TimeFormatter.format, so bar and text always agree.
				if (radio.seekBar != null) {

					int position =
							intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormatter.format(position));
				} else {

					int position =
							intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

				String title = intent.getStringExtra(
						"com.mivorio.dev315366.app311032.extra.NOW_PLAYING_TEXT");

				if (title != null && title.length() != 0) {

					// After stopping, a title other than "no track" is cleared

					if (radio.audioService != null &&
							radio.audioService.getState() == PlayerState.Stopped &&
							radio.statusText != null &&
							!radio.statusText.equals(radio.getString(R.string.no_track))) {
						title = "";
					}
				} else {
					// A missing or empty title is shown as the no_track string.
					title = radio.getString(R.string.no_track);
				}

				radio.setTrackTitle(title);


			} else if ("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev315366.app311032.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra(
						"com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE");
				// A broadcast without an error message leaves the current title in place.
				if (errorMessage != null) {
					radio.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
