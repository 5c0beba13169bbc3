/*
 * Turns the audio service's broadcasts into screen updates on the radio activity: play and pause
 * buttons, the blinking time label, the seek bar, the track title and the list rows. Each
 * broadcast is ignored unless the activity's playlist is the one the service is playing, so
 * another playlist's playback never changes this screen. The activity creates one instance in
 * onStart, registers it for the five actions it tests, and unregisters it in onStop. It reads and
 * writes the activity's package-visible fields directly, and it looks up views lazily where they
 * may not be cached yet.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio48639$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Owning activity whose fields and helpers every branch below updates; set once by the
	 * constructor.
	 */
	final Radio48639 activity;

	public Radio48639$AudioServiceReceiver(Radio48639 radio) {
		super();
		activity = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String actionString = intent.getAction();
		// The whole handler is gated on the service playing this activity's playlist; when that is
		// false, state, position, title and error broadcasts are all dropped.
		if (activity.isPlayingPlaylist()) {
			if ("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED".equals(actionString)) {
				String playerStateString =
						intent.getStringExtra("com.mivorio.dev315366.app311032.extra.STATE");
				intent.getIntExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 0);
				// The STATE extra must hold the exact name of a PlayerState constant, because
				// valueOf throws on an unknown name or a null string.
				PlayerState ps = PlayerState.valueOf(playerStateString);
				switch (ps) {
					case Paused:
						// Pausing shows the play button and freezes the blinking time label.
						activity.updatePlayButtons(false);
						if (activity.timeBlinker != null) {
							activity.timeBlinker.stop();
						}
						break;
					case Playing:
						// Refreshes the title and time from the service before swapping to the
						// pause button.
						activity.updateNowPlaying();
						activity.updatePlayButtons(true);
						if (activity.timeBlinker != null && activity.mCurrentTimeView != null) {
							activity.timeBlinker.start();
							activity.mCurrentTimeView.setVisibility(View.VISIBLE);
						}
						break;
					case Stopped:
						// The seek bar may not be cached yet, for example after onStop cleared it,
						// so it is looked up again here before being reset.
						if (activity.mSeekBar == null) {
							activity.mSeekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						}
						if (activity.mSeekBar != null) {
							activity.mSeekBar.setProgress(0);
						}
						// A stop resets the visible time to the start of the track.
						activity.setCurrentTime("0:00");
						activity.updatePlayButtons(false);
						if (activity.timeBlinker != null && activity.mCurrentTimeView != null) {
							activity.timeBlinker.start();
							activity.mCurrentTimeView.setVisibility(View.VISIBLE);
						}
						// The title is blanked only when it does not already show the no-track
						// text, so that placeholder survives a stop.
						if (activity.mStatusText != null &&
								!activity.mStatusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;

					case Preparing:
						// While preparing, the title is taken from the service's now-playing text
						// and the time and seek bar are reset to zero.
						if (activity.mAudioService != null) {
							activity.setTrackTitle(activity.mAudioService.getNowPlayingText());
						}
						activity.updatePlayButtons(true);
						if (activity.timeBlinker != null && activity.mCurrentTimeView != null) {
							activity.timeBlinker.start();
							activity.mCurrentTimeView.setVisibility(View.VISIBLE);
						}
						if (activity.mSeekBar != null) {
							activity.mSeekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
					default:
						break;
				}
				// Runs after any state change so the list rows redraw against the new player
				// state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED".equals(actionString)) {
				// The seek bar is updated only when already cached; the time label is updated in
				// both branches, for example a position of 65000 is shown through TimeFormatter.
				if (activity.mSeekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
					activity.mSeekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				} else {
					int position = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(actionString)) {
				String artist = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.NOW_PLAYING_TEXT");
				// An empty or missing text shows the no-track placeholder instead of a blank
				// title.
				if (artist == null || artist.length() == 0) {
					artist = activity.getString(R.string.no_track);
				} else if (activity.mAudioService != null) {
					PlayerState playerState = activity.mAudioService.getState();
					// When the service has stopped, a non-placeholder title is cleared rather than
					// replaced with the incoming text.
					if (playerState == PlayerState.Stopped) {
						if (activity.mStatusText != null &&
								!activity.mStatusText.equals(activity.getString(R.string.no_track))) {
							artist = "";
						}
					}
				}
				activity.setTrackTitle(artist);
			} else if ("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED".equals(actionString)) {
			} else if ("com.mivorio.dev315366.app311032.broadcast.ERROR".equals(actionString)) {
				String errorMessage =
						intent.getStringExtra("com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE");
				// A null message leaves the title unchanged.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
