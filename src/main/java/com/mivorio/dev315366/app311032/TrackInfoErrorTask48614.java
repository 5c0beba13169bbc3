/*
 * Fallback for when track info cannot be loaded. It closes dialog 3, clears the task and the
 * pending item, fills only the title and description from the track and leaves the other fields
 * blank, then shows dialog 2 and logs an error event.
 */
package com.mivorio.dev315366.app311032;

final class TrackInfoErrorTask48614 implements Runnable {

    final AudioItem track;
    final Radio48614 radio;

    TrackInfoErrorTask48614(Radio48614 radio48614, AudioItem audioitem) {
        radio = radio48614;
        track = audioitem;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        radio.trackInfoTask = null;
        radio.trackInfoTitle = track.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = track.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
