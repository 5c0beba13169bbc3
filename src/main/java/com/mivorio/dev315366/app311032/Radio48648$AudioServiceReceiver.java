/*
 * Turns audio-service broadcasts into updates of the list activity's controls. Playback state
 * changes toggle the play and pause buttons, the blinking time display, the track title and the
 * seek bar. Position broadcasts move the seek bar and time text, and text and error broadcasts
 * replace the title. The receiver reads and writes the activity's package-visible fields directly;
 * the activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio48648$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity whose fields and helpers every branch reads and writes; fixed at construction.
     */
    final Radio48648 activity;

    public Radio48648$AudioServiceReceiver(Radio48648 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // Gate for all actions: if the service holds another playlist, or either the service or
        // the playlist is missing, the broadcast is ignored entirely, errors and title text
        // included.
        if (!activity.isServicePlayingPlaylist())
            return;

        if ("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED".equals(action))
        {
            String stateText = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.STATE");
            intent.getIntExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 0);

            // valueOf throws IllegalArgumentException for a name that is not a PlayerState
            // constant and NullPointerException when the extra is absent, so the sender must
            // always include a valid state name.
            PlayerState state = PlayerState.valueOf(stateText);

            switch (state)
            {
                // Preparing shows the pause button and resets the seek bar and time to zero, since
                // a new track is about to start.
                case Preparing:

                    if (activity.audioService != null)
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());

                    activity.updatePlayPauseVisibility(true);

                    activity.stopBlinking();

                    if (activity.seekBar != null)
                        activity.seekBar.setProgress(0);

                    activity.setTimeText("0:00");
                    break;

                case Stopped:

                    activity.resetProgress();
                    activity.updatePlayPauseVisibility(false);
                    activity.stopBlinking();

                    // The title is cleared only if it does not already show the no-track
                    // placeholder, so that placeholder survives a stop.
                    if ((activity.statusText != null)	&& !activity.statusText.equals(activity.getString(R.string.no_track)))	{
                        activity.setTrackTitle("");
                    }

                    break;

                case Playing:
                    activity.refreshPlaybackUi();
                    activity.updatePlayPauseVisibility(true);
                    activity.stopBlinking();

                    break;

                // Paused shows the play button and starts the blinking of the time display;
                // Preparing, Stopped and Playing all stop it.
                case Paused:
                    activity.updatePlayPauseVisibility(false);
                    activity.startBlinking();

                    break;

                default:
                    break;
            }

            // Rows are redrawn after every state change so the list can reflect the playing item;
            // the cast requires the adapter to be a BaseAdapter.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

            if (adapter != null)
                adapter.notifyDataSetChanged();
        }

        else if ("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED".equals(action))
        {
            // The same position value drives both the seek bar progress and the formatted time, so
            // both must use the same units; without a seek bar only the text changes.
            if (activity.seekBar != null)
            {
                int position = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
                activity.seekBar.setProgress(position);
                activity.setTimeText(TimeFormatter.format(position));
            }
            else
            {
                int position = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
                activity.setTimeText(TimeFormatter.format(position));
            }
        }

        else if ("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
        {
            String text = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.NOW_PLAYING_TEXT");

            // An empty or missing text shows the no-track placeholder. Otherwise, when the service
            // is stopped and the title currently shows something other than the placeholder, the
            // title is blanked instead of taking the new text.
            if ((text == null) || (text.length() == 0))
                text = activity.getString(R.string.no_track);
            else if ((activity.audioService != null) && (activity.audioService.getState() == PlayerState.Stopped) && (activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track)))
                text = "";

            activity.setTrackTitle(text);
        }

        else if ("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED".equals(action))
        {
        }

        else if ("com.mivorio.dev315366.app311032.broadcast.ERROR".equals(action))
        {
            // A missing message leaves the title unchanged.
            String error = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE");

            if (error != null)
                activity.setTrackTitle(error);
        }
    }
}
