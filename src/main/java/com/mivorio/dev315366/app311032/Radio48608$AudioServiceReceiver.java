/*
 * Turns audio service broadcasts into updates of the radio activity's player controls, and acts
 * only while isPlayingPlaylist() reports that the service holds the activity's own playlist. State
 * broadcasts set button visibility, the progress controller, the seek bar and time label, then
 * redraw the list. Position broadcasts move the seek bar and label. Now-playing text and error
 * broadcasts set the track title. It works directly on the activity's package-visible fields, and
 * each of them may be null.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio48608$AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * Set once by the constructor; the activity passes itself when it registers this receiver
		 * in onStart.
		 */
		final Radio48608 radio;
		
		public Radio48608$AudioServiceReceiver(Radio48608 radio) {
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String broadcast = intent.getAction();
			// Checked first so that, while the service plays some other playlist, none of these
			// broadcasts touch this screen's controls or list.
			if (radio.isPlayingPlaylist()) {
				if ("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED".equals(broadcast)) {
					String stateName = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.STATE");
					intent.getIntExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 0);
					// valueOf throws IllegalArgumentException for an unknown name and
					// NullPointerException when the STATE extra is missing, so senders must supply
					// a PlayerState constant name.
					PlayerState state = 
							PlayerState.valueOf(stateName);
					switch (state) {
						// A track is loading: the title comes from the service, the pause button
						// shows, and the seek bar and time label restart from 0:00.
						case Preparing:
							if (radio.audioService != null) {
								radio.setTrackTitle(radio.audioService.getNowPlayingText());
							}
							radio.updatePlayButtons(true);
							if ((radio.progressController != null)
									&& (radio.currentTimeView != null)) {
								radio.progressController.start();
								radio.currentTimeView.setVisibility(View.VISIBLE);
							}
							if (radio.seekBar != null) {
								radio.seekBar.setProgress(0);
							}
							radio.setTimeText("0:00");
							break;
						case Stopped:
							// The seek bar reference is dropped in onStop, so it is looked up
							// again before being reset.
							if (radio.seekBar == null) {
								radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
							}
							if (radio.seekBar != null) {
								radio.seekBar.setProgress(0);
							}
							radio.setTimeText("0:00");
							radio.updatePlayButtons(false);
							if ((radio.progressController != null)
									&& (radio.currentTimeView != null)) {
								radio.progressController.start();
								radio.currentTimeView.setVisibility(View.VISIBLE);
							}
							// The title is cleared only when it holds something other than the
							// no-track placeholder, which is left on screen.
							if ((radio.statusText != null)
										&& !radio.statusText.equals(
												radio.getString(R.string.no_track))) {
								radio.setTrackTitle("");
							}
							break;
						case Playing:
							radio.updatePlaybackUi();
							radio.updatePlayButtons(true);
							if ((radio.progressController != null) 
									&& (radio.currentTimeView != null)) {
								radio.progressController.start();
								radio.currentTimeView.setVisibility(View.VISIBLE);
							}
							break;
						// Only the progress controller is stopped; the seek bar and time text keep
						// the paused position.
						case Paused:
							radio.updatePlayButtons(false);
							if (radio.progressController != null) {
								radio.progressController.stop();
							}
							break;
						default:
							break;
					}
	
					// Update the list
					BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED".equals(broadcast)) {
					// The same SEEK_POSITION value, 0 when absent, drives both seek bar progress
					// and the formatted time label; without a seek bar only the label changes.
					if (radio.seekBar != null) {
						int position = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
						radio.seekBar.setProgress(position);
						radio.setTimeText(TimeFormatter.format(position));
					} else {
						// Update the static display
						int millisecs = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
						radio.setTimeText(TimeFormatter.format(millisecs));
					}
				} else if ("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(broadcast)) {
					String title = 
							intent.getStringExtra("com.mivorio.dev315366.app311032.extra.NOW_PLAYING_TEXT");
					// Missing or empty text shows the no-track string. Real text that arrives
					// while the service is Stopped becomes an empty title when the current title
					// is something other than the placeholder; if the placeholder is showing, the
					// new text is shown.
					if ((title == null) || (title.length() == 0)) {
						title = radio.getString(R.string.no_track);
					} else if ((radio.audioService != null) && (radio.audioService.getState() 
								== PlayerState.Stopped)) {
						if ((radio.statusText != null)
								&& !radio.statusText.equals(radio.getString(R.string.no_track))) {
							title = "";
						}
					}
					radio.setTrackTitle(title);
				} else if ("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED".equals(broadcast)) {
					// Nothing to do when the track changes
				} else if ("com.mivorio.dev315366.app311032.broadcast.ERROR".equals(broadcast)) {
					String error = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE");
					if (error != null) {
						radio.setTrackTitle(error);
					}
				}
			}
		}
	}
