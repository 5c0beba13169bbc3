/*
 * Turns the audio service's playback broadcasts into updates on a Radio48607 screen. State changes
 * switch the play and pause buttons, the progress timer and the title. Position changes move the
 * seek bar and the clock, and text and error broadcasts set the title. The screen builds and
 * registers it in onStart and unregisters it in onStop, and all work goes through the screen's
 * static helpers and shared fields such as audioService, seekBar and statusText.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio48607$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Screen whose views and service fields every branch reads; set once by the constructor.
     */
    final Radio48607 radioActivity;

    public Radio48607$AudioServiceReceiver(Radio48607 m) {
        radioActivity = m;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Broadcasts are ignored unless the service holds this screen's own playlist, so playback
        // started elsewhere cannot change these controls.
        if (radioActivity.isPlaylistActive()) {

            if ("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 0);
                // Enum.valueOf needs an exact constant name: a missing state extra gives a
                // NullPointerException, and an unknown name gives an IllegalArgumentException.
                PlayerState state = PlayerState.valueOf(stateString);
                switch (state) {
                    case Preparing:
                        if (radioActivity.audioService != null) {
                            Radio48607.showTrackTitle(radioActivity, radioActivity.audioService.getNowPlayingText());
                        }
                        Radio48607.setPlaying(radioActivity, true);
                        Radio48607.stopProgressBlink(radioActivity);
                        if(radioActivity.seekBar != null) {
                            radioActivity.seekBar.setProgress(0);
                        }
                        // A track being prepared starts from zero, so the seek bar and clock are
                        // reset before any position broadcast arrives.
                        Radio48607.showTime(radioActivity, "0:00");
                        break;
                    case Playing:
                        radioActivity.updatePlaybackUi();
                        Radio48607.setPlaying(radioActivity, true);
                        Radio48607.stopProgressBlink(radioActivity);
                        break;
                    case Paused:
                        Radio48607.setPlaying(radioActivity, false);
                        // Pausing calls startProgressBlink, which stops the screen's
                        // progressController; Preparing and Playing call stopProgressBlink, which
                        // starts it again and makes the clock visible.
                        Radio48607.startProgressBlink(radioActivity);
                        break;
                    case Stopped:
                        Radio48607.resetProgress(radioActivity);
                        Radio48607.setPlaying(radioActivity, false);
                        Radio48607.stopProgressBlink(radioActivity);
                        // The title is blanked only while it shows something other than the
                        // no-track text, so a stopped player with no track keeps that text.
                        if(radioActivity.statusText != null && !radioActivity.statusText.equals(radioActivity.getString(R.string.no_track))) {
                            Radio48607.showTrackTitle(radioActivity, "");
                        }
                        break;
                    default:
                        break;
                }
                // Redraws the list rows after any state change so they are rebuilt against the new
                // player state.
                BaseAdapter adapter = (BaseAdapter) radioActivity.getListAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED".equals(action)) {
                if (radioActivity.seekBar != null) {
                    // A missing position extra counts as 0, which shows "0:00"; without a seek bar
                    // only the clock text changes.
                    int position = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
                    radioActivity.seekBar.setProgress(position);
                    Radio48607.showTime(radioActivity, Radio48607.formatTime(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
                    Radio48607.showTime(radioActivity, Radio48607.formatTime(position));
                }
            } else if ("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.NOW_PLAYING_TEXT");
                // Null or empty text falls back to the no-track string. Non-empty text becomes an
                // empty title while the service is stopped and a real title is still showing,
                // matching the Stopped case above.
                if(nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = radioActivity.getString(R.string.no_track);
                } else {
                    if(radioActivity.audioService != null && radioActivity.audioService.getState() == PlayerState.Stopped) {
                        if(radioActivity.statusText != null && !radioActivity.statusText.equals(radioActivity.getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                }
                Radio48607.showTrackTitle(radioActivity, nowPlayingText);
            } else if (!"com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev315366.app311032.broadcast.ERROR".equals(action)) {
                // TRACK_CHANGED is excluded first, so it is received but does nothing; only ERROR
                // reaches here, and a null message leaves the title unchanged.
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Radio48607.showTrackTitle(radioActivity, errorMessage);
                }
            }
        }
    }
}
