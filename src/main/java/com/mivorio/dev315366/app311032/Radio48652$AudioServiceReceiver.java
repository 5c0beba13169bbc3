/*
 * Mirrors audio service broadcasts onto a Radio48652 screen, and acts only while that activity's
 * playlist is the one the service holds, so broadcasts about other playlists are ignored.
 * STATE_CHANGED drives the play and pause buttons, the progress timer, the seek bar and the track
 * title, then redraws the list so rows show the new state. POSITION_CHANGED moves the seek bar and
 * clock, NOW_PLAYING_TEXT_CHANGED and ERROR replace the title, and TRACK_CHANGED is accepted but
 * changes nothing. The activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio48652$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose package-private fields and methods every branch updates; it is fixed at
     * construction.
     */
    final Radio48652 activity;
    
    public Radio48652$AudioServiceReceiver(final Radio48652 activity) {
        this.activity = activity;
    }
    
    @Override public void onReceive(final Context context, final Intent intent) {
        
        String action = intent.getAction();
        
        // Uses isPlayingThisPlaylist, so nothing happens while the service is unbound or holds
        // another playlist.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED".equals(action)) {
                final String stateString = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws IllegalArgumentException for an unknown state name, and
                // NullPointerException when the STATE extra is missing.
                final PlayerState state = PlayerState.valueOf(stateString);
                switch (state) {
                    // Preparing takes the new track title from the service, shows pause instead of
                    // play, starts the timer, and puts the seek bar and clock back to 0:00.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.showCurrentTime();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;

                    case Stopped:
                        // Stopped resets the position and shows play; the title is blanked unless
                        // it already holds the no_track placeholder, which is kept.
                        activity.resetPosition();
                        activity.updatePlayPauseButtons(false);
                        activity.showCurrentTime();
                        // Remove text on track title if available
                        if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;

                    case Playing:
                        activity.updatePlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        activity.showCurrentTime();
                        break;
                                            
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        activity.startTicker();
                        break;

                    default:
                        break;
                }
                
                // Refresh the list view so that the new state will show
                @SuppressWarnings("rawtypes") final BaseAdapter srca = (BaseAdapter) activity.getListAdapter();
                if (srca != null) {
                    srca.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek bar is null after onStop, so then only the clock text is updated; a
                // missing extra counts as position 0.
                if (activity.seekBar != null) {
                    final int position = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                } else {
                    final int position = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String trackTitle;
                trackTitle = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.NOW_PLAYING_TEXT");
                // Null or empty text shows the no_track placeholder.
                if ((trackTitle == null) || (trackTitle.length() == 0)) {
                    trackTitle = activity.getString(R.string.no_track);
                } else {
                    // While the service is stopped a real title is not shown: it is blanked unless
                    // the current title is the placeholder, which matches the Stopped case.
                    if ((activity.audioService != null) && (activity.audioService.getState() == PlayerState.Stopped)) {
                        if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            trackTitle = "";
                        }
                    }
                }
                activity.setTrackTitle(trackTitle);
            } else if ("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED".equals(action)) {
                // a track change needs no update here
            } else if ("com.mivorio.dev315366.app311032.broadcast.ERROR".equals(action)) {
                final String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE");
                // A null message leaves the title as it is.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
