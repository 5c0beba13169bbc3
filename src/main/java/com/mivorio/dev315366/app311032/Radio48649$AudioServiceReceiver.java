/*
 * Turns the audio service's broadcasts into updates of the Radio48649 screen, and ignores every
 * broadcast while the service is not on the activity's own playlist. A state change sets the play
 * and pause buttons, the progress timer, the seek bar, the elapsed time and the title, then
 * redraws the list. A position broadcast moves the seek bar and the time, a now-playing broadcast
 * sets the title, and an error broadcast shows its message as the title. All of this is done by
 * writing straight to the activity's fields and calling its helpers.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio48649$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Set once in the constructor, and read on every broadcast to reach the activity's views,
     * service and helpers.
     */
    final Radio48649 activity;

    public Radio48649$AudioServiceReceiver(Radio48649 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {

        String action = intent.getAction();
        // Uses the same test as the activity's own UI code, so another screen's playlist playing
        // on the shared service never changes this screen.
        if (this.activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws when the extra is null or is not a PlayerState constant
                // name, so the sender must put the exact constant name in the STATE extra.
                PlayerState state = PlayerState.valueOf(stateName);
                switch (state) {
                    // Starting a track resets the display: the title comes from the service, the
                    // pause button shows, the seek bar goes to 0 and the time to "0:00". The timer
                    // only starts when the time view has already been found.
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        this.activity.updatePlayPauseButtons(true);
                        if (this.activity.controlsHelper != null) {
                            if (this.activity.timeCurrentView != null) {
                                this.activity.controlsHelper.start();
                                this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setElapsedTime("0:00");
                        break;
                    // Pausing shows the play button and stops the timer, but leaves the seek bar
                    // and time where they were.
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);

                        if (this.activity.controlsHelper != null) {
                            this.activity.controlsHelper.stop();
                        }
                        break;
                    case Playing:
                        this.activity.refreshPlaybackUi();
                        this.activity.updatePlayPauseButtons(true);
                        if (this.activity.controlsHelper != null) {
                            if (this.activity.timeCurrentView != null) {
                                this.activity.controlsHelper.start();
                                this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case Stopped:
                        // The seek bar may have been dropped by onStop, so it is looked up again
                        // before it is reset.
                        if (this.activity.seekBar == null) {
                            this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setElapsedTime("0:00");
                        this.activity.updatePlayPauseButtons(false);
                        if (this.activity.controlsHelper != null) {
                            if (this.activity.timeCurrentView != null) {
                                this.activity.controlsHelper.start();
                                this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        // Blanks the title when playback stops unless it already shows the
                        // no_track text. For example, "Jazz FM" becomes "", but the "no track"
                        // message stays.
                        if (this.activity.statusText != null) {
                            if (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                                this.activity.setTrackTitle("");
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Each state change redraws the rows, so per-row play state drawn by the adapter
                // follows the service.
                BaseAdapter baseAdapter = (BaseAdapter) this.activity.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches update the time text from the same SEEK_POSITION extra (0 when
                // absent); only the seek bar update depends on the bar being present.
                if (this.activity.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setElapsedTime(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
                    this.activity.setElapsedTime(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.NOW_PLAYING_TEXT");
                // A null or empty text becomes the no_track string. A non-empty text is replaced
                // by "" while the service is stopped and the title is not already no_track, which
                // keeps the stopped title blank, as the Stopped branch above does.
                if (text != null && text.length() != 0) {
                    if (this.activity.audioService != null
                            && this.activity.audioService.getState() == PlayerState.Stopped
                            && this.activity.statusText != null
                            && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = this.activity.getString(R.string.no_track);
                }
                this.activity.setTrackTitle(text);
            } else if (!"com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev315366.app311032.broadcast.ERROR".equals(action)) {
                String msg = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE");
                if (msg != null) {
                    this.activity.setTrackTitle(msg);
                }
            }
        }
    }
}
