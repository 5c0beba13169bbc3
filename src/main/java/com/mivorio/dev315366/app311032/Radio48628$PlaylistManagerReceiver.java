/*
 * Handles replies from Radio48628_PlaylistManager for the Radio48628 screen. LOADED and EXPANDED
 * both take the manager's current playlist, give it repeat mode OFF and the screen's playlist
 * mode, hand it to the audio service and redraw the list. LOADED also saves the playlist and
 * refreshes the now-playing state, while EXPANDED hides the refresh spinner. NOT_LOADED starts an
 * expansion whose result comes back as EXPANDED, so a missing saved copy is rebuilt from
 * resources. An ERROR with status ERROR_EXPANDING hides the spinner.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48628$PlaylistManagerReceiver extends BroadcastReceiver {
final Radio48628 radio;

public Radio48628$PlaylistManagerReceiver(Radio48628 radio) {
this.radio = radio;
}

@Override
public void onReceive(Context context, Intent intent) {
String action = intent.getAction();
if ("com.mivorio.dev315366.app311032.Radio48628.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
// Computed before radio.playlist is replaced, so it compares the service's playlist with the old
// one; a service that has no playlist yet counts as a match.
boolean isPlayingThisPlaylist = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSameAs(radio.playlist));
RepeatMode repeatMode = Radio48628.defaultRepeatMode();
PlaylistMode playlistMode = radio.getPlaylistMode();
// A null playlist from the manager means this broadcast changes nothing.
Playlist loadedPlaylist = Radio48628_PlaylistManager.getCurrentPlaylist();
if (loadedPlaylist != null) {
radio.playlist = loadedPlaylist;
radio.playlist.setRepeatMode(repeatMode);
radio.playlist.setPlaylistMode(playlistMode);
Radio48628.attachPlaylist(radio, radio.playlist);
Radio48628.showPlaylist(radio, radio.getListView());
radio.savePlaylist();
// The service gets the new instance only if it was playing this screen's old playlist, so another
// screen's playback is left alone.
if (isPlayingThisPlaylist) {
radio.audioService.setPlaylist(radio.playlist);
radio.audioService.refreshPlaylist();
}
Radio48628.seekEnabled();
Radio48628.timeDisplayEnabled();
radio.updateNowPlaying();
if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
if (radio.audioService.getState() == PlayerState.Paused) {
Radio48628.pauseProgress(radio);
}
}
Radio48628.cacheEnabled();
}
} else if ("com.mivorio.dev315366.app311032.Radio48628.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
// With no usable saved copy, the playlist is rebuilt from the resource arrays.
radio.expandPlaylist();
} else if ("com.mivorio.dev315366.app311032.Radio48628.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
boolean isPlayingThisPlaylist = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSameAs(radio.playlist));
RepeatMode repeatMode = Radio48628.defaultRepeatMode();
PlaylistMode playlistMode = radio.getPlaylistMode();
Playlist loadedPlaylist = Radio48628_PlaylistManager.getCurrentPlaylist();
if (loadedPlaylist != null) {
radio.playlist = loadedPlaylist;
radio.playlist.setRepeatMode(repeatMode);
radio.playlist.setPlaylistMode(playlistMode);
Radio48628.attachPlaylist(radio, radio.playlist);
Radio48628.showPlaylist(radio, radio.getListView());

if (isPlayingThisPlaylist) {
radio.audioService.setPlaylist(radio.playlist);
radio.audioService.refreshPlaylist();
}
Radio48628.cacheEnabled();
}
// The spinner is hidden even when the manager returned no playlist.
radio.hideProgress();
} else if (!"com.mivorio.dev315366.app311032.Radio48628.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
&& "com.mivorio.dev315366.app311032.Radio48628.PlaylistManager.broadcast.ERROR".equals(action)) {
String statusText = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS");
if (statusText != null) {
// An unknown status name makes valueOf throw IllegalArgumentException.
PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusText);
switch(playlistStatus) {
case ERROR_EXPANDING:
radio.hideProgress();
break;

default:
break;
}
}
}
}
}
