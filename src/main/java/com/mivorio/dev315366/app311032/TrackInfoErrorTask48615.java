/*
 * Used when reading track info fails. It removes dialog 3 and drops trackInfoItem and
 * trackInfoTask. Only the track's title and description are kept, with every other field emptied,
 * before dialog 2 is shown and an error event is sent.
 */
package com.mivorio.dev315366.app311032;

final class TrackInfoErrorTask48615 implements Runnable {

    final AudioItem track;
    final Radio48615 radio;

    TrackInfoErrorTask48615(Radio48615 radio48615, AudioItem audioitem) {
        radio = radio48615;
        track = audioitem;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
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
