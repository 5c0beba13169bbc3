/*
 * Turns audio service broadcasts into updates of the Radio48647 screen, but only while the
 * activity's playlist is the one the service holds. STATE_CHANGED maps the player state onto the
 * play/pause buttons, the progress ticker, the time text and the title, then redraws the list.
 * POSITION_CHANGED moves the seek bar and time text, NOW_PLAYING_TEXT_CHANGED sets the title, and
 * ERROR shows its message as the title. Every change goes through the activity's package-visible
 * fields and methods.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio48647$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Set once by the constructor; onStart creates a new receiver with the activity each time it
     * registers one.
     */
    final Radio48647 activity;

    public Radio48647$AudioServiceReceiver(Radio48647 act) {
        activity = act;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts about any other playlist are dropped, errors included, so another playlist's
        // state never reaches this screen.
        if (activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 0);
                // Enum valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException when the STATE extra is missing.
                switch (PlayerState.valueOf(stateName)) {
                    // A track about to start shows the service's title and the pause button, and
                    // the position display is reset to zero.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.startProgressTicker();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    // The title is blanked unless it already shows the no_track text, so that
                    // placeholder survives a stop.
                    case Stopped:
                        activity.resetProgress();
                        activity.updatePlayPauseButtons(false);
                        activity.startProgressTicker();
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        Radio48647.usesSeekBar();
                        Radio48647.showsElapsedTime();
                        activity.updateNowPlayingUi();
                        activity.updatePlayPauseButtons(true);
                        activity.startProgressTicker();
                        break;
                    // Stopping the ticker freezes the time text at the paused position.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        activity.stopProgressTicker();
                        break;
                    default:
                        break;
                }
                // Each state change redraws the rows so the adapter can show the new state; the
                // cast assumes the list adapter is a BaseAdapter.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    // Without a seek bar only the time text moves; the same SEQ position,
                    // defaulting to 0, drives both branches.
                    activity.setTimeText(Radio48647.formatTime(seekPosition));
                } else {
                    Radio48647.showsElapsedTime();
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
                    activity.setTimeText(Radio48647.formatTime(seekPosition));
                }
            } else if ("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Radio48647.showsNowPlayingText();
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.NOW_PLAYING_TEXT");
                // Missing or empty text becomes the no_track string. Real text is blanked when the
                // service is stopped, unless the title already reads no_track.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
                            && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(nowPlayingText);
            } else if (!"com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev315366.app311032.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
