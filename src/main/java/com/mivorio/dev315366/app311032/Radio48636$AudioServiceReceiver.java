/*
 * Turns the audio service's playback broadcasts into updates of the owning Radio48636 screen: the
 * title text, elapsed time, seek bar, play and pause buttons, the progress updater and the list
 * rows. Every branch runs only while isPlayingThisPlaylist() is true, so broadcasts about some
 * other playlist leave this screen untouched. The activity registers the receiver in onStart and
 * unregisters it in onStop. The receiver reads and writes the activity's package-visible fields
 * directly. Titles go through setTrackTitle, which also records statusText, and later broadcasts
 * compare that recorded text with the no_track placeholder.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

import com.mivorio.dev315366.app311032.R;

public class Radio48636$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Owning activity. Its seekBar, progressUpdater, timeCurrentView, statusText and audioService
     * may each be null when a broadcast arrives, hence the checks before every use.
     */
    final Radio48636 radio;
    
    public Radio48636$AudioServiceReceiver(final Radio48636 radio) {
        this.radio = radio;
    }
    
    /**
     * Registered without a handler, so this runs on the main thread and may touch views directly.
     */
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (this.radio.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED".equals(action)) {
                final String state = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 0);
                // The STATE extra must be the exact name of a PlayerState constant, since
                // Enum.valueOf throws for null or any other string. A state without a case here
                // only gets the adapter refresh below.
                switch (PlayerState.valueOf(state)) {
                    case Playing:
                        // Playing refreshes the title and time from the service first, then shows
                        // the pause button. The elapsed-time updater starts only when both the
                        // updater and the time view exist.
                        this.radio.updatePlaybackUi();
                        this.radio.updatePlayButtons(true);
                        if (this.radio.progressUpdater != null && this.radio.timeCurrentView != null) {
                            this.radio.progressUpdater.start();
                            this.radio.timeCurrentView.setVisibility(View.VISIBLE);
                            break;
                        }
                        break;
                    case Preparing:
                        // Preparing means a new track is on its way. Its title comes from the
                        // service, and the seek bar and elapsed time restart at zero so the
                        // previous track's position does not linger.
                        if (this.radio.audioService != null) {
                            this.radio.setTrackTitle(this.radio.audioService.getNowPlayingText());
                        }
                        this.radio.updatePlayButtons(true);
                        if (this.radio.progressUpdater != null && this.radio.timeCurrentView != null) {
                            this.radio.progressUpdater.start();
                            this.radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (this.radio.seekBar != null) {
                            this.radio.seekBar.setProgress(0);
                        }
                        this.radio.setElapsedTime("0:00");
                        break;
                    case Paused:
                        // Paused keeps the last elapsed time on screen and only halts the updater.
                        this.radio.updatePlayButtons(false);
                        if (this.radio.progressUpdater != null) {
                            this.radio.progressUpdater.stop();
                            break;
                        }
                        break;
                    case Stopped:
                        // onStop nulls seekBar, so it is looked up again here before being reset
                        // to zero.
                        if (this.radio.seekBar == null) {
                            this.radio.seekBar = (SeekBar)this.radio.findViewById(R.id.seekbar);
                        }
                        if (this.radio.seekBar != null) {
                            this.radio.seekBar.setProgress(0);
                        }
                        this.radio.setElapsedTime("0:00");
                        this.radio.updatePlayButtons(false);
                        if (this.radio.progressUpdater != null && this.radio.timeCurrentView != null) {
                            this.radio.progressUpdater.start();
                            this.radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked only when it is not already the no_track
                        // placeholder, so that placeholder survives a stop.
                        if (this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                            this.radio.setTrackTitle("");
                            break;
                        }
                        break;
                }
                // Whatever the state, the list rows are redrawn so their per-track indicators
                // follow the new state.
                final BaseAdapter baseAdapter = (BaseAdapter)this.radio.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED".equals(action)) {
                // SEEK_POSITION feeds both the seek bar and TimeFormatter.format, so both read the
                // same unit. Without a seek bar only the elapsed text changes.
                if (this.radio.seekBar != null) {
                    final int intExtra = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
                    this.radio.seekBar.setProgress(intExtra);
                    this.radio.setElapsedTime(TimeFormatter.format(intExtra));
                }
                else {
                    final int intExtra2 = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
                    this.radio.setElapsedTime(TimeFormatter.format(intExtra2));
                }
            }
            else if ("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String stringExtra = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.NOW_PLAYING_TEXT");
                // Missing or empty text shows the no_track placeholder. Real text is swapped for
                // an empty title when the service is stopped and the title is not the placeholder,
                // so a stopped screen shows no stale track.
                if (stringExtra == null || stringExtra.length() == 0) {
                    stringExtra = this.radio.getString(R.string.no_track);
                }
                else if (this.radio.audioService != null && this.radio.audioService.getState() == PlayerState.Stopped && this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                    stringExtra = "";
                }
                this.radio.setTrackTitle(stringExtra);
            }
            else if (!"com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev315366.app311032.broadcast.ERROR".equals(action)) {
                // Only ERROR broadcasts reach this point, and TRACK_CHANGED ends in no action. An
                // absent message leaves the title as it was.
                final String stringExtra2 = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE");
                if (stringExtra2 != null) {
                    this.radio.setTrackTitle(stringExtra2);
                }
            }
        }
    }
}
