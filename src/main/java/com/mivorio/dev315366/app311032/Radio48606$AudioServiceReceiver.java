package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Applies player broadcasts to the activity, but only while the service plays this activity's
 * playlist. Broadcasts about any other playlist are dropped.
 */
public class Radio48606$AudioServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (activity.isPlayingFromPlaylist()) {
            if ("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.STATE");
                int playerTypeValue = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 0);
                // valueOf throws if the extra is missing or names an unknown state.
                PlayerState newState = PlayerState.valueOf(stateString);
                switch (newState) {
                    case Preparing:
                        // The title comes from the service when bound; otherwise the old title
                        // stays.
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        // start() ends any pause blinking. The view is forced visible because a
                        // blink may have left it hidden.
                        if (activity.progressTimer != null && activity.timeCurrentView != null) {
                            activity.progressTimer.start();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            // A new track starts from zero on both the bar and the text.
                            activity.seekBar.setProgress(0);
                        }
                        Radio48606.updateElapsedView(activity, "0:00");
                        break;

                    case Playing:
                        activity.updatePlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        // Same as for Preparing: blinking ends and the time shows steadily.
                        if (activity.progressTimer != null && activity.timeCurrentView != null) {
                            activity.progressTimer.start();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTimer != null) {
                            // Pausing starts the elapsed time blinking every half second.
                            activity.progressTimer.stop();
                        }
                        break;

                    // The seek bar is looked up here if needed, so a Stopped broadcast resets it
                    // even if it was never shown.
                    case Stopped:
                        if (activity.seekBar == null) activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        if (activity.seekBar != null) activity.seekBar.setProgress(0);
                        Radio48606.updateElapsedView(activity, "0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTimer != null && activity.timeCurrentView != null) {
                            // Stopping ends the blinking and leaves the time visible at 0:00.
                            activity.progressTimer.start();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // Stopping clears the title unless it is already empty or the no_track
                        // placeholder.
                        if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track))) {

                        }
                        else {
                            activity.setTrackTitle("");
                        }
                        break;

                    default:
                        break;
                }
                // Ugly, but the list won't be firing with the press on the list item
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                // The list is redrawn after every state broadcast, whichever state it names.
                if (adapter != null) adapter.notifyDataSetChanged();
            }
            else if ("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // A missing position extra reads as 0.
                    int newPosition = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(newPosition);
                    Radio48606.updateElapsedView(activity, TimeFormatter.format(newPosition));
                }
                else {
                    // Without a seek bar only the text follows the new position.
                    int newPosition = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
                    Radio48606.updateElapsedView(activity, TimeFormatter.format(newPosition));
                }
            }
            else if ("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String trackTitle = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.NOW_PLAYING_TEXT");
                // An empty title becomes no_track. A title arriving while stopped is blanked,
                // unless the current title is already no_track or missing.
                if (trackTitle == null || trackTitle.length() == 0) {
                    trackTitle = activity.getString(R.string.no_track);
                } else
                if (activity.audioService != null) {
                    // A new title arriving while stopped is blanked, so the stopped screen shows
                    // no title.
                    if (activity.audioService.getState() == PlayerState.Stopped) {
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            trackTitle = "";
                        }
                    }
                }
                activity.setTrackTitle(trackTitle);
            }
            else if ("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do for track changes
            }
            else if ("com.mivorio.dev315366.app311032.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE");
                // A missing message leaves the current title unchanged.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }

    public Radio48606$AudioServiceReceiver(Radio48606 activity) {
        this.activity = activity;
    }

    final Radio48606 activity;
}
