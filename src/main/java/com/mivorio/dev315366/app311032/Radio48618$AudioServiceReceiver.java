/*
 * Relays audio service broadcasts to the radio activity, and acts only while the service is
 * playing that activity's own playlist. Player-state changes drive the play/pause buttons, the
 * time blink helpers, the seek bar, the title and a list redraw. Position broadcasts update the
 * seek bar and time text, and now-playing text and error broadcasts replace the title. Every
 * update goes through the activity's package methods and fields. The activity registers this
 * receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Listens for audio service broadcasts (state, now playing text, position,
 * track change and error) and updates the radio activity.
 */
public class Radio48618$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity this receiver reports to.
     */
    final Radio48618 radio;

    /**
     * The activity is kept for every later broadcast; onStart creates one receiver per
     * registration.
     */
    public Radio48618$AudioServiceReceiver(Radio48618 activity) {
        radio = activity;
    }

    @Override public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // A broadcast is dropped unless the service's playlist isSameAs the activity's playlist,
        // so playback of some other playlist never changes these controls.
        if (radio.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED".equals(action)) {
                final String stateStr = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws if the extra is missing or names no PlayerState, so the
                // service must send a valid state name with every state broadcast.
                final PlayerState state = PlayerState.valueOf(stateStr);
                switch (state) {
                // Preparing a new track takes the title from the service and shows the pause
                // button. It also rewinds the seek bar and time to zero before any position
                // broadcast arrives.
                case Preparing:
                    if (radio.audioService != null) {
                        radio.setTitleText(radio.audioService.getNowPlayingText());
                    }
                    radio.updatePlayPauseButtons(true);
                    Radio48618.stopTimeBlink(radio);
                    if (radio.seekBar != null) {
                        radio.seekBar.setProgress(0);
                    }
                    radio.setTimeText("0:00");
                    break;
                case Playing:
                    radio.updateNowPlaying();
                    radio.updatePlayPauseButtons(true);
                    Radio48618.stopTimeBlink(radio);
                    break;
                // Paused leaves the seek bar and time as they are and calls startTimeBlink instead
                // of stopTimeBlink.
                case Paused:
                    radio.updatePlayPauseButtons(false);
                    Radio48618.startTimeBlink(radio);
                    break;
                // Stopped rewinds the seek bar and time and blanks the title, except when the
                // title is the no-track text, which stays visible.
                case Stopped:
                    Radio48618.resetSeekPosition(radio);
                    radio.updatePlayPauseButtons(false);
                    Radio48618.stopTimeBlink(radio);
                    if ((radio.statusText != null) && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                        radio.setTitleText("");
                    }
                    break;
                default:
                    break;
                }
                // The list is redrawn after every state change so rows can reflect the new player
                // state; the adapter may be absent before a playlist is shown.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek bar may not have been found; the time text is still updated from the
                // same position extra, which defaults to 0.
                if (radio.seekBar != null) {
                    final int position = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    final int position = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String s = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes the no-track string. Otherwise the title is
                // blanked when the service is stopped and the title does not already show
                // no-track: text "Song" while Stopped with title "Other" gives "".
                if ((s == null) || (s.length() == 0)) {
                    s = radio.getString(R.string.no_track);
                } else if ((radio.audioService != null)
                        && (radio.audioService.getState() == PlayerState.Stopped)
                        && (radio.statusText != null)
                        && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                    s = "";
                }
                radio.setTitleText(s);
            } else if (!"com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev315366.app311032.broadcast.ERROR".equals(action)) {
                // A TRACK_CHANGED broadcast updates nothing. Only ERROR reaches this body, and a
                // null message leaves the title as it is.
                final String error = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE");
                if (error != null) {
                    radio.setTitleText(error);
                }
            }
        }
    }
}
