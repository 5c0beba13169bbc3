/*
 * Turns audio-service broadcasts into updates of the Radio48635 screen, and acts only while the
 * activity's playlist is the one the service holds. State changes switch the play/pause buttons,
 * the ticker, the seek bar and the title, then redraw the list. Position changes move the seek bar
 * and the time text, and now-playing text and error broadcasts rewrite the title. It reads the
 * activity's package-visible fields (audioService, seekBar, statusText) directly and calls its
 * helpers, so it depends on their meaning staying the same.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio48635$AudioServiceReceiver extends BroadcastReceiver {
	final Radio48635 activity;

   public Radio48635$AudioServiceReceiver(Radio48635 activity) {
		super();
		this.activity = activity;
	}

   @Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

      // Every action is dropped unless isPlayingThisPlaylist says this screen's list is the
      // service's list.
      if (activity.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.STATE");
            intent.getIntExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 0);
            // Enum valueOf throws on a null or unknown name, so each STATE_CHANGED broadcast must
            // carry a valid PlayerState name.
            switch (PlayerState.valueOf(state)) {
               // Preparing shows the pause button and restarts the ticker. It also zeroes the seek
               // bar and the time before any position arrives.
               case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						activity.startTicker();
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						break;
               case Stopped:
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.startTicker();
                  // The title is blanked on stop unless it already shows the no-track string, so
                  // that string survives a stop.
                  if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                     activity.setTrackTitle("");
                  }
						break;
               case Playing:
						activity.updateNowPlaying();
                  activity.updatePlayPauseButtons(true);
                  activity.startTicker();
                  break;
               case Paused:
						activity.updatePlayPauseButtons(false);
						activity.pauseTicker();
						break;
               default:
                  break;
				}
				// The adapter is notified after any state, so the rows redraw against the new
				// player state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED".equals(action)) {
				// If the seek bar has not been looked up yet, only the time text changes. For
				// example, a position of 65000 is formatted by formatTime and then shown.
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setTimeText(Radio48635.formatTime(seekPosition));
            } else {
					int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
					activity.setTimeText(Radio48635.formatTime(seekPosition));
				}
			}
			else if ("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String newText = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.NOW_PLAYING_TEXT");
				// Missing or empty text falls back to the no-track string. Non-empty text is
				// blanked instead when the service is stopped and the title is not already that
				// string, which matches the Stopped branch.
				if (newText == null || newText.length() == 0) {
               newText = activity.getString(R.string.no_track);
            } else {
               if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                  newText = "";
               }
            }
            activity.setTrackTitle(newText);
			}
			else if ("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to update for a track change.
      } else if ("com.mivorio.dev315366.app311032.broadcast.ERROR".equals(action)) {
            String error = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE");
            // A null error message leaves the current title in place.
            if (error != null) {
               activity.setTrackTitle(error);
            }
         }
      }
	}
}
