package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Keeps the controls in step with service broadcasts and drops any that arrive while the service
 * plays another playlist.
 */
public class Radio48640$AudioServiceReceiver extends BroadcastReceiver {
	final Radio48640 activity;
	
	// ---------------------------------------------------------------------------
	
	public Radio48640$AudioServiceReceiver(Radio48640 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		// Every broadcast is dropped while the service is unbound or plays another playlist, so
		// another screen's updates never reach these controls.
		if (activity.isPlayingThisPlaylist())
		{
			if ("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.STATE");
				int type = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 0);
				
				// valueOf throws if STATE is missing or does not name a PlayerState.
				PlayerState playerState = PlayerState.valueOf(state);
				// There is no default case; any other state skips the switch and only redraws the
				// list.
				switch (playerState)
				{
					case Preparing:
						if (activity.audioService != null)
						{
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						activity.startProgressTimer();
						if (activity.seekBar != null)
						{
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTimeText("0:00");
						break;
					case Stopped:
						// resetProgress looks up the seek bar if needed, unlike the Preparing
						// branch, which only resets one that was already found.
						activity.resetProgress();
						activity.updatePlayPauseButtons(false);
						// The timer is started even after a stop; startProgressTimer does nothing
						// until currentTimeView has been found.
						activity.startProgressTimer();
						// After a stop the title is cleared unless it already shows the no-track
						// text.
						if (activity.statusText != null
								&& !activity.statusText.equals(activity
										.getString(R.string.no_track)))
						{
							activity.setTrackTitle("");
						}
						break;
						
					case Playing:
						// updateNowPlaying also posts progressRunnable again while the service is
						// playing.
						activity.updateNowPlaying();
						activity.updatePlayPauseButtons(true);
						activity.startProgressTimer();
						break;
						
					case Paused:
						activity.updatePlayPauseButtons(false);
						activity.pauseProgressTimer();
						break;
				}
				
				// Rows are redrawn after any state broadcast so they reflect the new player state.
				BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
				if (listAdapter != null)
				{
					listAdapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED".equals(action))
			{
				// A missing SEEK_POSITION extra reads as 0. Without a seek bar only the time text
				// changes.
				if (activity.seekBar != null)
				{
					int position = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTimeText(TimeFormatter.format(position));
				}
				else
				{
					int position = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
					activity.setCurrentTimeText(TimeFormatter.format(position));
				}
			}
			else if ("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlaying = intent
						.getStringExtra("com.mivorio.dev315366.app311032.extra.NOW_PLAYING_TEXT");
				// Null or empty text shows the no_track string rather than a blank title.
				if (nowPlaying == null || nowPlaying.length() == 0)
				{
					nowPlaying = activity.getString(R.string.no_track);
					activity.setTrackTitle(nowPlaying);
				}
				else
				{
					// Text arriving while stopped is blanked so a stopped player shows no stale
					// title.
					if (activity.audioService != null
							&& activity.audioService.getState() == PlayerState.Stopped
							&& activity.statusText != null
							&& !activity.statusText.equals(activity
									.getString(R.string.no_track)))
					{
						nowPlaying = "";
					}
					activity.setTrackTitle(nowPlaying);
				}
			}
			else if ("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.mivorio.dev315366.app311032.broadcast.ERROR".equals(action))
			{
				// An error broadcast with no message leaves the current title in place.
				String msg = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE");
				if (msg != null)
				{
					activity.setTrackTitle(msg);
				}
			}
		}
	}
}
