/*
 * Passes playback broadcasts from the audio service to the Radio48628 screen that created it. It
 * holds that activity and reaches its package-visible fields and static helpers directly, so it is
 * registered in the activity's onStart and unregistered in onStop. Each onReceive first requires
 * that the service is playing the screen's own playlist, then branches on the action. State
 * changes drive the play and pause buttons, the seek bar, the progress timer and the status text.
 * Position changes update elapsed time, now-playing text changes replace the status line, and
 * errors show their message.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio48628$AudioServiceReceiver extends BroadcastReceiver {
final Radio48628 radio;

public Radio48628$AudioServiceReceiver(Radio48628 radio) {
this.radio = radio;
}

@Override
public void onReceive(Context context, Intent intent) {
	String action = intent.getAction();
	// Broadcasts about another playlist are ignored, so this screen never shows another screen's
	// playback state.
	if (radio.isPlayingThisPlaylist()) {
		if  ("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.STATE");
			intent.getIntExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 0);
			// Enum.valueOf throws IllegalArgumentException for an unknown name and
			// NullPointerException when the STATE extra is missing.
			PlayerState playerState = PlayerState.valueOf(state);
			switch(playerState) {
			case Preparing:
				if (radio.audioService != null) {
					String nowPlayingText = radio.audioService.getNowPlayingText();
					Radio48628.showStatusText(radio, nowPlayingText);
				}
				// Preparing shows the pause button, starts the progress timer and resets the
				// position to 0:00 before playback begins.
				Radio48628.togglePlayButtons(radio, true);
				Radio48628.showTimeCurrent(radio);
				if (radio.seekBar != null) {
					radio.seekBar.setProgress(0);
				}
				Radio48628.showElapsedTime(radio, "0:00");
				break;
				
			case Stopped:
				Radio48628.resetSeekBar(radio);
				Radio48628.togglePlayButtons(radio, false);
				Radio48628.showTimeCurrent(radio);
				// The no_track placeholder survives a stop; any other status text is cleared.
				if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
					Radio48628.showStatusText(radio, "");
				}
				break;
				
			case Playing:
				Radio48628.seekEnabled();
				Radio48628.timeDisplayEnabled();
				radio.updateNowPlaying();
				Radio48628.togglePlayButtons(radio, true);
				Radio48628.showTimeCurrent(radio);
				break;
				
			case Paused:
				Radio48628.togglePlayButtons(radio, false);
				Radio48628.pauseProgress(radio);
				break;
				
			default:
				break;
			}
			
			// Every state change redraws the list so rows can follow the new player state.
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED".equals(action)) {
			if (radio.seekBar != null) {
				int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
				radio.seekBar.setProgress(seekPosition);
				Radio48628.showElapsedTime(radio, Radio48628.formatTime(seekPosition));
			} else {
				Radio48628.timeDisplayEnabled();
				int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app311032.extra.SEEK_POSITION", 0);
				Radio48628.showElapsedTime(radio, Radio48628.formatTime(seekPosition));
			}
		} else if ("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			Radio48628.nowPlayingEnabled();
			String playingText = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.NOW_PLAYING_TEXT");
	    	// Missing or empty text becomes the no_track string. Otherwise, when the service is
	    	// stopped and the current status is not that placeholder, the text is blanked instead.
	    	if (playingText == null || playingText.length() == 0) {
	    		playingText = radio.getString(R.string.no_track);
	    	} else if (radio.audioService != null) {
	    		PlayerState playerState = radio.audioService.getState();
	    		if (playerState == PlayerState.Stopped && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
	    			playingText = "";
	    		}
	    	}
			Radio48628.showStatusText(radio, playingText);
		} else if (!"com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED".equals(action)
				&& "com.mivorio.dev315366.app311032.broadcast.ERROR".equals(action)) {
			String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE");
			// A null message leaves the current status text unchanged.
			if (errorMessage != null) {
				Radio48628.showStatusText(radio, errorMessage);
			}
		}
	}
}

}
