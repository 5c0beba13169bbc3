package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Listens for intents from the audio playback service
 */
public class Radio48623$AudioServiceReceiver extends BroadcastReceiver {

    final Radio48623 activity;
    
    public Radio48623$AudioServiceReceiver(Radio48623 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Everything for another playlist is dropped, including errors and position updates.
        boolean playingThisPlaylist = activity.isPlayingThisPlaylist(); 
        if (!playingThisPlaylist) return;
        if ("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED".equals(action)) {
            // update the UI
            String stateString = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.STATE");
            intent.getIntExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 0);
            // valueOf throws on an unknown state, and a missing extra fails as well, so the
            // service must always send a valid PlayerState name.
            PlayerState state = PlayerState.valueOf(stateString);
            switch (state) {
            case Preparing:
                // Without a service the title is left as it is.
                if (activity.audioService != null) {
                    activity.setTrackTitle(activity.audioService.getNowPlayingText());
                }
                // Buttons already show the playing state while the track is preparing.
                activity.updatePlayPauseButtons(true);
                // The ticker and time view are used together; if either is missing, neither is
                // touched.
                if (activity.positionTicker != null && activity.timeCurrentView != null) {
                    activity.positionTicker.start();
                    activity.timeCurrentView.setVisibility(View.VISIBLE);
                }
                if (activity.seekBar != null) {
                    // A new track restarts the bar and the elapsed text at zero.
                    activity.seekBar.setProgress(0);
                }
                activity.setElapsedTimeText("0:00");
                break;
            case Playing:
                activity.updateNowPlaying();
                activity.updatePlayPauseButtons(true);
                if (activity.positionTicker != null && activity.timeCurrentView != null) {
                    activity.positionTicker.start();
                    activity.timeCurrentView.setVisibility(View.VISIBLE);
                }
                break;
            case Paused:
                activity.updatePlayPauseButtons(false);
                if (activity.positionTicker != null) {
                    // When paused, the ticker blinks the elapsed time; other states stop it and
                    // make the time visible.
                    activity.positionTicker.stop();
                }
                break;
            case Stopped:
                if (activity.seekBar == null) {
                    // Looked up here if no seek bar was set earlier. findViewById can still return
                    // null, hence the check below.
                    activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                }
                if (activity.seekBar != null) {
                    activity.seekBar.setProgress(0);
                }
                activity.setElapsedTimeText("0:00");
                activity.updatePlayPauseButtons(false);
                if (activity.positionTicker != null && activity.timeCurrentView != null) {
                    activity.positionTicker.start();
                    activity.timeCurrentView.setVisibility(View.VISIBLE);
                }
                // After a stop the title is cleared, unless it already shows the no_track text.
                if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    activity.setTrackTitle("");
                }
                break;
            default:
                break;
            }
            // Every state, unknown ones included, redraws the list so the rows' playing marks
            // follow the player.
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED".equals(action)) {
            // The elapsed time is updated whether or not a seek bar is present.
            if (activity.seekBar != null) {
                // A missing extra reads as 0, so it resets the bar and the elapsed time.
                final int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
                activity.seekBar.setProgress(seekPosition);
                activity.setElapsedTimeText(TimeFormatter.format(seekPosition));
            } else {
                final int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
                activity.setElapsedTimeText(TimeFormatter.format(seekPosition));
            }
        } else if ("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.NOW_PLAYING_TEXT");
            // Empty text becomes no_track. While stopped, new text is blanked, unless no_track is
            // already shown.
            if (nowPlayingText == null || nowPlayingText.length() == 0) {
                // Null and empty both count as no text.
                nowPlayingText = activity.getString(R.string.no_track);
            } else if (activity.audioService != null
                    && activity.audioService.getState() == PlayerState.Stopped 
                    && activity.statusText != null
                    && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                nowPlayingText = "";
            }
            activity.setTrackTitle(nowPlayingText);
        } else if ("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED".equals(action)) {
            // Nothing to update on a track change
        } else if ("com.mivorio.dev315366.app311032.broadcast.ERROR".equals(action)) {
            String statusMessage = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE");
            // A missing message leaves the title unchanged.
            if (statusMessage != null) {
                activity.setTrackTitle(statusMessage);
            }
        }
    }
}
