package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Mirrors AudioService broadcasts into the activity. It is registered in onStart and unregistered
 * in onStop.
 */
public class Radio48642$AudioServiceReceiver extends BroadcastReceiver
{
    final Radio48642 activity;

    public Radio48642$AudioServiceReceiver(Radio48642 radio)
    {
        super();
        activity = radio;
    }

    public void onReceive(Context context, Intent intent)
    {
        // Each action is compared literal-first, so a null action matches nothing and is ignored.
        String action = intent.getAction();
        // Every broadcast is ignored unless the service is playing this activity's playlist.
        if(activity.isPlayingCurrentPlaylist())
            if("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED".equals(action))
            {
                String stateName = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 0);
                // valueOf throws on a null or unknown state name.
                PlayerState playerState = PlayerState.valueOf(stateName);
                switch(playerState)
                {
                default:
                    // Any other state only redraws the rows below.
                    break;

                case Preparing:
                    if(activity.audioService != null)
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    activity.updatePlayPauseButtons(true);
                    // The timer starts only when the time view exists, because the same step makes
                    // that view visible.
                    if(activity.progressTimer != null && activity.currentTimeView != null)
                    {
                        activity.progressTimer.start();
                        // The time text is left showing once the blinking ends.
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    if(activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    // Preparing zeroes the bar and the time before the first position broadcast
                    // arrives.
                    Radio48642.setCurrentTime(activity, "0:00");
                    break;

                case Playing:
                    // updatePlaybackUi refreshes the title and time and, while playing, schedules
                    // the one-second tick.
                    activity.updatePlaybackUi();
                    activity.updatePlayPauseButtons(true);
                    if(activity.progressTimer != null && activity.currentTimeView != null)
                    {
                        activity.progressTimer.start();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    break;

                case Paused:
                    activity.updatePlayPauseButtons(false);
                    // The timer runs only while paused.
                    if(activity.progressTimer != null)
                        activity.progressTimer.stop();
                    break;

                case Stopped:
                    // onStop nulls seekBar, so Stopped looks it up again. The other states just
                    // skip a missing bar.
                    if(activity.seekBar == null)
                        activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                    if(activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    Radio48642.setCurrentTime(activity, "0:00");
                    // The buttons go back to play before the title is handled, so the early break
                    // below still leaves them right.
                    activity.updatePlayPauseButtons(false);
                    if(activity.progressTimer != null && activity.currentTimeView != null)
                    {
                        activity.progressTimer.start();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    // After a stop, a real title is cleared, but the no_track placeholder is kept.
                    if(activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track)))
                        break;
                    activity.setTrackTitle("");
                    break;
                }
                // The rows are redrawn after every state change.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                // getListAdapter is null until refreshList first runs, and the redraw is skipped
                // until then.
                if(adapter != null)
                    adapter.notifyDataSetChanged();
            } else
            if("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED".equals(action))
            {
                // The seek bar is optional. The time text is updated either way.
                if(activity.seekBar != null)
                {
                    // A missing position extra reads as 0.
                    int position = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    Radio48642.setCurrentTime(activity, TimeFormatter.format(position));
                } else
                {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
                    Radio48642.setCurrentTime(activity, TimeFormatter.format(position));
                }
            } else
            if("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.NOW_PLAYING_TEXT");
                // Empty text shows the placeholder. While stopped with a real title showing, new
                // text blanks the title.
                if(nowPlayingText == null || nowPlayingText.length() == 0)
                    nowPlayingText = activity.getString(R.string.no_track);
                else
                if(activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    nowPlayingText = "";
                activity.setTrackTitle(nowPlayingText);
            } else
            if(!"com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev315366.app311032.broadcast.ERROR".equals(action))
            {
                // TRACK_CHANGED is registered in onStart but reaches no branch, so it has no
                // effect. A null error message keeps the current title.
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE");
                if(errorMessage != null)
                    activity.setTrackTitle(errorMessage);
            }
    }
}
