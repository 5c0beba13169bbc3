/*
 * Turns playback broadcasts from the audio service into updates of the radio list screen. Every
 * broadcast is ignored unless the activity's playlist is the one the service holds. When it is,
 * STATE_CHANGED sets the play/pause buttons, progress ticker, seek bar and title by player state
 * and then redraws the list. POSITION_CHANGED moves the seek bar and time text,
 * NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR shows its message as the title. The receiver
 * reads and writes the activity's package-visible views and fields directly, so it works on
 * whatever state onStart and onStop leave there.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio48624$AudioServiceReceiver extends BroadcastReceiver {
     final Radio48624 activity;

     public Radio48624$AudioServiceReceiver(final Radio48624 activity) {
          this.activity = activity;
     }

     @Override
     public void onReceive(final Context context, final Intent intent) {
          String action = intent.getAction();

          // Broadcasts for a playlist other than the activity's are dropped, so another list's
          // playback never moves these controls.
          if (this.activity.isPlayingThisPlaylist()) {
               if ("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED".equals(action)) {
                    // The state extra must be an exact PlayerState name; a missing or unknown one
                    // makes valueOf throw.
                    String state = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.STATE");
                    int playerType = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 0);

                    switch (PlayerState.valueOf(state)) {
                        case Paused:
                            this.activity.updatePlayPauseButtons(false);

                            if (this.activity.progressTicker != null) {
                                this.activity.progressTicker.stop();
                            }

                            break;

                        case Playing:
                            this.activity.updateNowPlaying();
                            this.activity.updatePlayPauseButtons(true);

                            // The ticker is started and the time made visible only when both the
                            // ticker and the time view exist.
                            if (this.activity.progressTicker != null && this.activity.currentTimeView != null) {
                                this.activity.progressTicker.start();
                                this.activity.currentTimeView.setVisibility(View.VISIBLE);
                            }

                            break;

                        // Preparing shows the service's title, switches to the pause button and
                        // resets the seek bar and time to zero before playback begins.
                        case Preparing:
                            if (this.activity.audioService != null) {
                                this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                            }

                            this.activity.updatePlayPauseButtons(true);

                            if (this.activity.progressTicker != null && this.activity.currentTimeView != null) {
                                this.activity.progressTicker.start();
                                this.activity.currentTimeView.setVisibility(View.VISIBLE);
                            }

                            if (this.activity.seekBar != null) {
                                this.activity.seekBar.setProgress(0);
                            }

                            this.activity.setTimeText("0:00");
                            break;

                        case Stopped:
                            // onStop nulls seekBar, so Stopped looks it up again before resetting
                            // it.
                            if (this.activity.seekBar == null) {
                                this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
                            }

                            if (this.activity.seekBar != null) {
                                this.activity.seekBar.setProgress(0);
                            }

                            this.activity.setTimeText("0:00");

                            this.activity.updatePlayPauseButtons(false);

                            if (this.activity.progressTicker != null && this.activity.currentTimeView != null) {
                                this.activity.progressTicker.start();
                                this.activity.currentTimeView.setVisibility(View.VISIBLE);
                            }

                            // The title is cleared unless it already shows the no-track text.
                            // Example: a statusText of Morning Show becomes empty, while the
                            // no-track string stays.
                            if (this.activity.statusText != null) {
                                boolean clearBlink = (this.activity.statusText == null) ? false : !this.activity.statusText.equals(this.activity.getString(R.string.no_track));

                                if (clearBlink) {
                                    this.activity.setTrackTitle("");
                                }
                            }

                            break;

                        default:
                            break;
                     }

                     // The list is redrawn after every state change, whatever the state.
                     BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();

                     if (adapter != null) {
                         adapter.notifyDataSetChanged();
                     }
               } else if ("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED".equals(action)) {
                    // The time text follows the seek position even when no seek bar is attached.
                    if (this.activity.seekBar != null) {
                        int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
                        this.activity.seekBar.setProgress(seekPosition);
                        this.activity.setTimeText(TimeFormatter.format(seekPosition));
                    } else {
                        int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
                        this.activity.setTimeText(TimeFormatter.format(seekPosition));
                    }
               } else if ("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String s = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.NOW_PLAYING_TEXT");

                    // Missing or empty text shows the no-track string. Otherwise the text is
                    // blanked only when the service is stopped and the title currently shown is
                    // non-null and not the no-track text; in any other state it is shown as sent.
                    if ((s == null) || (s.length() == 0)) {
                        s = this.activity.getString(R.string.no_track);
                    } else if (this.activity.audioService != null) {
                        PlayerState state = this.activity.audioService.getState();
                        boolean clearText = ((state != PlayerState.Stopped) || (this.activity.statusText == null) || (this.activity.statusText.equals(this.activity.getString(R.string.no_track))));

                        if (!clearText) {
                            s = "";
                        }
                    }

                    this.activity.setTrackTitle(s);
               } else if ("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED".equals(action)) {
               } else if ("com.mivorio.dev315366.app311032.broadcast.ERROR".equals(action)) {
                     String message = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE");

                     // An error without a message leaves the title unchanged.
                     if (message != null) {
                         this.activity.setTrackTitle(message);
                     }
               }
          }
     }
}
