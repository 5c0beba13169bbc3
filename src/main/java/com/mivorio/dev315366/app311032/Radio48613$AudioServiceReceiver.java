/*
 * Turns the audio service's broadcasts into updates of a Radio48613 activity's title, time text,
 * seek bar and play/pause buttons. Every broadcast is ignored unless the activity's playlist
 * matches the one the service holds, so playback of another list leaves this screen alone. State
 * changes also redraw the list rows. Position, now-playing text and error broadcasts each touch
 * only the time or title views.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Keeps the activity it was created for; Radio48613.onStart creates and registers one instance,
 * and onStop unregisters it and drops the reference.
 */
public class Radio48613$AudioServiceReceiver extends BroadcastReceiver {
    final Radio48613 radio;

    public Radio48613$AudioServiceReceiver(final Radio48613 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlayingThisPlaylist returns false while either the service or the activity's playlist
        // is null, so broadcasts that arrive before binding finishes are dropped.
        if (radio.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED".equals(action)) {
                String statePart = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for a name that is not a PlayerState
                // constant, and NullPointerException when the STATE extra is missing.
                PlayerState state = PlayerState.valueOf(statePart);
                switch (state) {
                    // Preparing shows the service's now-playing text and the pause button,
                    // restarts the progress ticker with the time view visible, and zeroes both the
                    // seek bar and the time text.
                    case Preparing:
                        if (radio.audioService != null) {
                            Radio48613.updateTrackTitle(radio, radio.audioService.getNowPlayingText());
                        }
                        Radio48613.updateButtons(radio, true);
                        Radio48613.stopTimeBlink(radio);
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        Radio48613.updateTimeText(radio, "0:00");
                        break;
                    // Stopped zeroes the progress and shows the play button; the title is blanked
                    // unless it currently reads the no_track string, which is kept.
                    case Stopped:
                        Radio48613.resetProgress(radio);
                        Radio48613.updateButtons(radio, false);
                        Radio48613.stopTimeBlink(radio);
                        if (radio.statusText != null
                                && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            Radio48613.updateTrackTitle(radio, "");
                        }
                        break;
                    // Playing refreshes the title, time and buttons through updateNowPlaying,
                    // which also schedules the next progress tick.
                    case Playing:
                        Radio48613.isSeekEnabled();
                        Radio48613.isTimeDisplayEnabled();
                        radio.updateNowPlaying();
                        Radio48613.updateButtons(radio, true);
                        Radio48613.stopTimeBlink(radio);
                        break;
                    // Paused shows the play button and stops the progress ticker through
                    // startTimeBlink, so the time text stops advancing.
                    case Paused:
                        Radio48613.updateButtons(radio, false);
                        Radio48613.startTimeBlink(radio);
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every state change so they reflect the new playback
                // state.
                BaseAdapter listAdapter = (BaseAdapter) radio
                        .getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED".equals(action)) {
                // With a seek bar the position moves both the bar and the time text; without one
                // only the time text changes. A missing extra counts as position 0.
                if (radio.seekBar != null) {
                    int seekPosition = intent.getIntExtra(
                            "com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(seekPosition);
                    Radio48613.updateTimeText(radio, Radio48613.formatTime(seekPosition));
                } else {
                    Radio48613.isTimeDisplayEnabled();
                    int seekPosition = intent.getIntExtra(
                            "com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
                    Radio48613.updateTimeText(radio, Radio48613.formatTime(seekPosition));
                }
            } else if ("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                Radio48613.isNowPlayingEnabled();
                String text = intent
                        .getStringExtra("com.mivorio.dev315366.app311032.extra.NOW_PLAYING_TEXT");
                // Empty or missing text shows the no_track string. Otherwise, when the service has
                // stopped and the title is not already no_track, the title is blanked instead of
                // showing text for a track that no longer plays.
                if (text == null || text.length() == 0) {
                    text = radio.getString(R.string.no_track);
                } else if (radio.audioService != null
                        && radio.audioService.getState() == PlayerState.Stopped
                        && radio.statusText != null
                        && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                    text = "";
                }
                Radio48613.updateTrackTitle(radio, text);
            } else if ("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev315366.app311032.broadcast.ERROR".equals(action)) {
                String errorMessage = intent
                        .getStringExtra("com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE");
                // An error broadcast without a message leaves the title as it is.
                if (errorMessage != null) {
                    Radio48613.updateTrackTitle(radio, errorMessage);
                }
            }
        }
    }
}
