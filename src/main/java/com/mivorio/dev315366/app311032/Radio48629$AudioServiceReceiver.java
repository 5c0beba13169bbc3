/*
 * Turns playback broadcasts from the audio service into updates of the owning activity's controls:
 * the play and pause buttons, the seek bar, the elapsed-time text and the track title. A broadcast
 * is ignored unless the activity's playlist is the one the service is playing, so events about
 * another playlist leave this screen untouched. State changes set button visibility and start or
 * stop the progress timer. Position changes move the seek bar and time text, and now-playing text
 * and error broadcasts replace the title. The receiver writes the activity's package-visible
 * fields directly.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/** A broadcast receiver for Intents sent by AudioService. */
public class Radio48629$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity whose views and fields every branch reads and writes; it is fixed at
     * construction, so one receiver serves one activity instance.
     */
    final Radio48629 activity;

    public Radio48629$AudioServiceReceiver(Radio48629 activity_)
    {
        activity = activity_;
    }

    /** {@inheritDoc} */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();

        // Only pay attention to state changes for the track that's in this activity's playlist.
        if (activity.isPlayingThisPlaylist())
        {
            // Each action string here must match one added to the IntentFilter in the activity's
            // onStart, or its branch never runs.
            if ("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED".equals(action))
            {
                String stateName = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 0);
                // Enum valueOf throws NullPointerException when the STATE extra is missing and
                // IllegalArgumentException for a name with no PlayerState constant, so every
                // sender must include a valid state name.
                PlayerState state = PlayerState.valueOf(stateName);
                switch (state)
                {
                    // Preparing resets the display for a new track: the title comes from the
                    // service, pause replaces play, the timer starts, and the seek bar and time go
                    // back to zero.
                    case Preparing:
                        if (activity.audioService != null)
                        {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }

                        // Passing true shows the pause button even though the track is only
                        // preparing; updatePlayPauseButtons also requires this playlist, which the
                        // outer check already guarantees.
                        activity.updatePlayPauseButtons(true);

                        // currentTimeView is filled lazily by setTimeText, and here that call
                        // comes after this check, so on the first Preparing event the timer may
                        // not start yet.
                        if (activity.currentTimeView != null && activity.progressUpdater != null)
                        {
                            activity.progressUpdater.start();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        if (activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }

                        activity.setTimeText("0:00");
                        break;

                    // Playing re-reads title and position through updatePlaybackUi before fixing
                    // the buttons.
                    case Playing:
                        activity.updatePlaybackUi();
                        activity.updatePlayPauseButtons(true);

                        if (activity.currentTimeView != null && activity.progressUpdater != null)
                        {
                            activity.progressUpdater.start();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;

                    // Paused only stops the timer and swaps the buttons; the seek bar and time
                    // text keep the paused position.
                    case Paused:
                        activity.updatePlayPauseButtons(false);

                        if (activity.progressUpdater != null)
                        {
                            activity.progressUpdater.stop();
                        }
                        break;

                    case Stopped:
                        // onStop sets seekBar to null, so the Stopped case looks it up again
                        // before resetting it.
                        if (activity.seekBar == null)
                        {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }

                        if (activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }

                        activity.setTimeText("0:00");
                        activity.updatePlayPauseButtons(false);

                        if (activity.currentTimeView != null && activity.progressUpdater != null)
                        {
                            activity.progressUpdater.start();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        // The title is blanked only if it is not already the no-track string, so
                        // that label survives a stop.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        {
                            activity.setTrackTitle("");
                        }
                        break;
                }

                // Rows reflect the player state, so the list is redrawn after every state change;
                // the cast requires the adapter to extend BaseAdapter.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED".equals(action))
            {
                // Without a seek bar only the time text follows the position; the position extra
                // defaults to 0 when missing.
                if (activity.seekBar != null)
                {
                    final int progress = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(progress);

                    final String time = TimeFormatter.format(progress);
                    activity.setTimeText(time);
                }
                else
                {
                    final int progress = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
                    final String time = TimeFormatter.format(progress);
                    activity.setTimeText(time);
                }
            }
            else if ("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String title = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.NOW_PLAYING_TEXT");
                // A missing or empty title becomes the no-track string. A non-empty title is
                // blanked when the service is Stopped, unless the current title already reads
                // no-track.
                if (title == null || title.length() == 0)
                {
                    title = activity.getString(R.string.no_track);
                }
                else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped)
                {
                    // Playback has stopped, so clear the title unless it shows "No Track".
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    {
                        title = "";
                    }
                }

                activity.setTrackTitle(title);
            }
            else if ("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED".equals(action))
            {
                // Nothing to update here
            }
            else if ("com.mivorio.dev315366.app311032.broadcast.ERROR".equals(action))
            {
                // A missing message leaves the title as it was; otherwise the error text is shown
                // in place of the track title.
                final String msg = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE");
                if (msg != null)
                {
                    activity.setTrackTitle(msg);
                }
            }
        }
    }
}
