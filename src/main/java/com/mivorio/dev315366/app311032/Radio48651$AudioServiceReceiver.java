package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the controls, time and title from AudioService broadcasts. It ignores all of them unless
 * the service is playing the activity's playlist.
 */
final class Radio48651$AudioServiceReceiver extends BroadcastReceiver {
    final Radio48651 activity;

    public Radio48651$AudioServiceReceiver(Radio48651 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent i) {
        // Every comparison calls equals on the constant, so a null action matches none of them.
        String action = i.getAction();

        if (activity.isPlayingHere()) {
            if ("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED"
                    .equals(action)) {

                String value = i
                        .getStringExtra("com.mivorio.dev315366.app311032.extra.STATE");
                i.getIntExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 0);

                // valueOf throws if the STATE extra is missing or is not a PlayerState name.
                switch (PlayerState.valueOf(value)) {
                    // Preparing zeroes the seek bar and the time before any position arrives.
                    case Preparing:
                        if (activity.audioService != null) {
                            Radio48651.updateTrackTitle(activity,
                                    activity.audioService.getNowPlayingText());
                        }
                        Radio48651.updateButtons(activity, true);
                        // Preparing, Stopped and Playing all start the timer. Only Paused stops
                        // it.
                        Radio48651.startTimer(activity);
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        Radio48651.updateTimeText(activity, "0:00");
                        break;
                    case Stopped:
                        // Progress is reset before the buttons switch to their stopped state.
                        Radio48651.resetProgress(activity);
                        Radio48651.updateButtons(activity, false);
                        Radio48651.startTimer(activity);
                        // When playback stops, the title is cleared unless it already shows the
                        // no_track placeholder.
                        if (activity.statusText != null && !activity.statusText
                                .equals(activity
                                        .getString(R.string.no_track))) {
                            Radio48651.updateTrackTitle(activity, "");
                        }
                        break;
                    case Playing:
                        Radio48651.isSeekEnabled();
                        Radio48651.isTimeDisplayEnabled();
                        // Playing takes the now-playing text from the activity, not from this
                        // broadcast.
                        activity.updateNowPlaying();
                        Radio48651.updateButtons(activity, true);
                        Radio48651.startTimer(activity);
                        break;
                    case Paused:
                        Radio48651.updateButtons(activity, false);
                        // Paused is the only state that calls stopTimer.
                        Radio48651.stopTimer(activity);
                        break;
                    default:
                        break;
                }
                // The list is redrawn after every state broadcast, including states the switch
                // ignores.
                BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
                if (listAdapter != null)
                    listAdapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED"
                    .equals(action)) {
                // With no seek bar in the layout, only the time text follows the position.
                if (activity.seekBar != null) {
                    // A missing SEEK_POSITION extra gives 0, so the time shows the formatted zero.
                    int seekTime = i.getIntExtra(
                            "com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekTime);
                    Radio48651.updateTimeText(activity, Radio48651.formatTime(seekTime));
                } else {
                    Radio48651.isTimeDisplayEnabled();
                    int seekTime = i.getIntExtra(
                            "com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
                    Radio48651.updateTimeText(activity, Radio48651.formatTime(seekTime));
                }
            } else if ("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                Radio48651.isNowPlayingEnabled();
                String nowPlayingText = i
                        .getStringExtra(
                        "com.mivorio.dev315366.app311032.extra.NOW_PLAYING_TEXT");
                // Null or empty text shows the no_track placeholder rather than a blank title.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else {
                    // Without a bound service, non-empty text is always shown.
                    if (activity.audioService != null) {
                        PlayerState state = activity.audioService
                                .getState();
                        // Text that arrives while the service is stopped is dropped, unless the
                        // title still shows the no_track placeholder.
                        if (state == PlayerState.Stopped) {
                            if (activity.statusText != null
                                    && !activity.statusText
                                    .equals(activity.getString(R.string.no_track))) {
                                nowPlayingText = "";
                            }
                        }
                    }
                }
                // Every path through this branch updates the title, even when the text is blank.
                Radio48651.updateTrackTitle(activity, nowPlayingText);
            } else if (!"com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED"
                    .equals(action)
                    && "com.mivorio.dev315366.app311032.broadcast.ERROR".equals(action)) {
                String errorText = i
                        .getStringExtra("com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE");
                // A missing ERROR_MESSAGE leaves the title unchanged.
                if (errorText != null) {
                    Radio48651.updateTrackTitle(activity, errorText);
                }
            }
        }
    }
}
