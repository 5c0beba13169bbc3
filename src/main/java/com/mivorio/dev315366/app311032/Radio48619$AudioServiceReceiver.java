/*
 * Turns the audio service's broadcasts into updates of the owning Radio48619 screen: the play and
 * pause buttons, the time text, the seek bar, the track title and the track list. Every broadcast
 * is ignored unless the activity's playlist is the one the service is playing, so playback started
 * from another screen never changes this one. Each action branch reads only its own extras and
 * then calls the activity's helpers, which look up their views on first use and skip views they
 * cannot find.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * State service broadcast receiver Handles broadcasts on the state of the music
 * player
 */
public class Radio48619$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The main activity
     */
    final Radio48619 radio;
    
    /**
     * @param radio The Radio48619 to assign
     */
    public Radio48619$AudioServiceReceiver(Radio48619 radio) {
        super();
        // The receiver reaches straight into the activity's package-visible fields (audioService,
        // seekBar, statusText); the activity creates and registers it in onStart and unregisters
        // and drops it in onStop.
        this.radio = radio;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlayingTrack is true only when both the service and the activity's playlist exist and
        // the playlist is the same as the service's playlist, so broadcasts about other playback
        // fall through untouched.
        if (radio.isPlayingTrack()) {
            if ("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED".equals(action)) {
                String value = 
                        intent.getStringExtra("com.mivorio.dev315366.app311032.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for a name that is not a PlayerState
                // constant, and NullPointerException when the STATE extra is missing.
                PlayerState state = PlayerState.valueOf(value);
                switch (state) {
                    // Preparing fills the title from the service, shows the pause button, starts
                    // the time text timer and resets both the seek bar and the time text, so a new
                    // track always begins at 0:00.
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());    
                        }
                        radio.updatePlayButtons(true);
                        radio.showTimeText();
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;
                    case Stopped:
                        radio.resetPosition();
                        radio.updatePlayButtons(false);
                        radio.showTimeText();
                        // A stop blanks the title, except when it already shows the no-track text,
                        // which is left in place.
                        if (radio.statusText != null && 
                        		!(radio.statusText.equals(radio.getString(R.string.no_track)))) {
                        	radio.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        radio.updateNowPlaying();
                        radio.updatePlayButtons(true);
                        radio.showTimeText();
                        break;
                    case Paused:
                        radio.updatePlayButtons(false);
                        radio.blinkTimeText();
                        break;
                    default:
                        break;
                }
                // After any state change the list adapter is told its data changed, so every row
                // is rebuilt from the current playlist.
                BaseAdapter listAdapter = 
                        (BaseAdapter)radio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches format the SEEK_POSITION extra with TimeFormatter, and a missing
                // extra reads as 0; only the seek bar update depends on the bar having been found.
                if (radio.seekBar != null) {
                    int position = intent.getIntExtra(
                            "com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra(
                            "com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED".
                    equals(action)) {
                String status = intent.getStringExtra(
                        "com.mivorio.dev315366.app311032.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the no-track string; a real text is replaced by
                // an empty one when the service is Stopped and the title isn't already the
                // no-track string, matching the Stopped branch above.
                if (status == null || status.length() == 0) {
                    status = radio.getString(R.string.no_track);
                } else if (radio.audioService != null && 
                        radio.audioService.getState() == PlayerState.Stopped && 
                        radio.statusText != null && !(radio.statusText.equals(
                                radio.getString(R.string.no_track)))) {
                	status = "";
                }
                radio.setTrackTitle(status);
            } else if ("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes need no handling here
            } else if ("com.mivorio.dev315366.app311032.broadcast.ERROR".equals(
                    action)) {
                String message = 
                        intent.getStringExtra("com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE");
                // Only a present error message replaces the title; an error broadcast without one
                // leaves the title alone.
                if (message != null) {
                    radio.setTrackTitle(message);    
                }
            }
        }
    }
}
