/*
 * Turns playback broadcasts from the audio service into updates on the Radio48638 screen: the play
 * and pause buttons, the seek bar, the elapsed time, the track title and the list rows. Every
 * branch runs only while the activity's playlist is the one the service is playing, so broadcasts
 * about another playlist leave this screen unchanged. The receiver reads and writes the activity's
 * package-visible fields directly and calls its helpers, which look up views lazily and skip any
 * that are null. Radio48638 creates and registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio48638$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity whose views, timer and service reference every branch below reads and writes.
     */
    final Radio48638 activity;

    public Radio48638$AudioServiceReceiver(Radio48638 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // This check comes first, so error and title broadcasts meant for a different playlist are
        // dropped too, not only state changes.
        if (activity.isPlayingFromThisPlaylist())
        {
            if ("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED".equals(action))
            {
                String playerStateText = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.STATE");
                int activityPlayerType = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for a name that matches no PlayerState
                // constant, and NullPointerException when the STATE extra is absent.
                PlayerState playerState = PlayerState.valueOf(playerStateText);
                switch (playerState)
                {
                    // A track is about to start, so its title is shown, the pause button replaces
                    // play, and the seek bar and elapsed time go back to zero so nothing from the
                    // previous track is left.
                    case Preparing:
                        if (activity.audioService != null)
                        {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        // updatePlayPauseButtons still ANDs this value with
                        // isPlayingFromThisPlaylist, which the outer check has already made true.
                        boolean isPlaying = true;
                        activity.updatePlayPauseButtons(isPlaying);
                        if (activity.progressTimer != null && activity.elapsedTimeView != null)
                        {
                            activity.progressTimer.start();
                            activity.elapsedTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.progressSeekBar != null)
                        {
                            activity.progressSeekBar.setProgress(0);
                        }
                        activity.setElapsedText("0:00");
                        break;
                    case Stopped:
                        if (activity.progressSeekBar == null)
                        {
                            // onStop nulls the cached seek bar, so it is looked up again here
                            // before it is reset to zero.
                            activity.progressSeekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.progressSeekBar != null)
                        {
                            activity.progressSeekBar.setProgress(0);
                        }
                        activity.setElapsedText("0:00");

                        isPlaying = false;
                        activity.updatePlayPauseButtons(isPlaying);
                        if (activity.progressTimer != null && activity.elapsedTimeView != null)
                        {
                            activity.progressTimer.start();
                            activity.elapsedTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked only when it isn't already the no-track string, so
                        // a screen that says there is no track keeps saying so.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        isPlaying = true;
                        // updatePlaybackUi sets the elapsed time from the service position and
                        // schedules progressUpdater before the buttons are switched.
                        activity.updatePlaybackUi();
                        activity.updatePlayPauseButtons(isPlaying);
                        if (activity.progressTimer != null && activity.elapsedTimeView != null)
                        {
                            activity.progressTimer.start();
                            activity.elapsedTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Pausing stops the timer but leaves the seek bar and the elapsed text where
                    // they were, ready for resume.
                    case Paused:
                        isPlaying = false;
                        activity.updatePlayPauseButtons(isPlaying);
                        if (activity.progressTimer != null)
                        {
                            activity.progressTimer.stop();
                        }
                        break;
                }
                // All rows are redrawn after any state change. The adapter stays null until
                // refreshList first installs one, hence the check.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED".equals(action))
            {
                // The SEEK_POSITION extra, which defaults to 0, moves both the seek bar and the
                // elapsed text. When the seek bar can't be found, only the text changes.
                if (activity.progressSeekBar != null)
                {
                    int completedTime = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
                    activity.progressSeekBar.setProgress(completedTime);
                    activity.setElapsedText(TimeFormatter.format(completedTime));
                }
                else
                {
                    int completedTime = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
                    activity.setElapsedText(TimeFormatter.format(completedTime));
                }
            }
            else if ("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String status = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.NOW_PLAYING_TEXT");
                // Null or empty text becomes the no-track string. Otherwise, while the service is
                // Stopped and the status isn't the no-track string, the text is emptied. For
                // example, after the Stopped branch has set the status to "", a new title arrives
                // and the status stays "".
                if (status == null || status.length() == 0)
                {
                    status = activity.getString(R.string.no_track);
                }
                else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
                         && activity.statusText != null
                         && !activity.statusText.equals(activity.getString(R.string.no_track)))
                {
                    // Don't let a title change replace the cleared status of the Stopped state
                    status = "";
                }
                // setTrackTitle also records the text in statusText, which the comparisons above
                // and onSaveInstanceState both use.
                activity.setTrackTitle(status);
            }
            else if ("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED".equals(action))
            {

            }
            else if ("com.mivorio.dev315366.app311032.broadcast.ERROR".equals(action))
            {
                // Only a non-null ERROR_MESSAGE is shown, and it takes the place of the track
                // title in the same view.
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
