/*
 * Turns the audio service's broadcasts into updates on the Radio48633 screen: the play/pause
 * buttons, seek bar, elapsed time, track title and list rows. The activity creates it in onStart
 * for STATE_CHANGED, NOW_PLAYING_TEXT_CHANGED, POSITION_CHANGED, TRACK_CHANGED and ERROR, and
 * unregisters it in onStop. Every update goes through the activity's package fields and helpers,
 * such as setTrackTitle, setTimeText, updatePlayButtons and positionTimer. A broadcast is acted on
 * only while the service's playlist is the same as the screen's playlist.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio48633$AudioServiceReceiver extends BroadcastReceiver
{
	final Radio48633 radio;
	
	public Radio48633$AudioServiceReceiver(Radio48633 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts about a playlist other than the one shown on this screen are dropped, so
		// another screen's playback cannot change these controls.
		if (radio.isServicePlayingPlaylist()) {
			if ("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 0);
				// The sender must put the name of a PlayerState constant in the STATE extra,
				// because Enum.valueOf throws on null and on an unknown name.
				PlayerState newState = PlayerState.valueOf(stateName);
				switch (newState) {
					// A new track is starting, so the title is taken from the service, the buttons
					// switch to the playing layout and the seek bar and elapsed time go back to
					// zero.
					case Preparing: {
						if (radio.audioService != null) {
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						}
						radio.updatePlayButtons(true);
						if (radio.positionTimer != null && radio.timeCurrentView != null) {
							radio.positionTimer.start();
							radio.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setTimeText("0:00");
					}
					break;
					
					case Playing: {
						radio.updateNowPlaying();
						radio.updatePlayButtons(true);
						if (radio.positionTimer != null && radio.timeCurrentView != null) {
							radio.positionTimer.start();
							radio.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
					break;
					
					case Paused: {
						radio.updatePlayButtons(false);
						
						if (radio.positionTimer != null) {
							radio.positionTimer.stop();
						}
					}
					break;
					
					case Stopped: {
						// onStop clears seekBar, so it is looked up again here before the bar is
						// reset to zero.
						if (radio.seekBar == null) {
							radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
						}
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setTimeText("0:00");
						radio.updatePlayButtons(false);
						if (radio.positionTimer != null && radio.timeCurrentView != null) {
							radio.positionTimer.start();
							radio.timeCurrentView.setVisibility(View.VISIBLE);
						}
						
						// A real title is cleared when playback stops. A title that is already the
						// no-track text is left unchanged.
						if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
							radio.setTrackTitle("");
						}
					}
					break;

					default:
						break;
				}
	
				// Rows show per-track player state, so the list is redrawn after every state
				// change, including changes the switch does not handle.
				BaseAdapter a = (BaseAdapter) radio.getListAdapter();
				if (a != null) {
					a.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED".equals(action)) {
				// The elapsed time is updated even when the seek bar is gone. For example, a
				// SEEK_POSITION of 65000 gives whatever TimeFormatter.format returns for it, and
				// the bar moves only if it exists.
				final SeekBar seekBar = radio.seekBar;
				if (seekBar != null) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(seekPosition);
					radio.setTimeText(TimeFormatter.format(seekPosition));
				} else {
					int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormatter.format(seekPosition));
				}
			} else if ("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.NOW_PLAYING_TEXT");
				// An empty or missing text shows the no-track string. Once the service has
				// stopped, a new text blanks the title instead, unless the title already shows
				// no-track.
				if (message == null || message.length() == 0) {
					message = radio.getString(R.string.no_track);
				} else if (radio.audioService != null && radio.audioService.getState() == PlayerState.Stopped && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
					message = "";
				}
				radio.setTrackTitle(message);
			} else if (!"com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED".equals(action)
					&& "com.mivorio.dev315366.app311032.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE");
				if (message != null) {
					radio.setTrackTitle(message);
				}
			}
		}
	}
}
