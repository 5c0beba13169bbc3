/*
 * Shows the track info dialog with only the item's title and description when no metadata could be
 * read. It closes dialog 3, clears the pending track and the task, blanks the other fields and
 * opens dialog 2.
 */
package com.mivorio.dev315366.app311032;

final class ErrorTrackInfoRunnable2 implements Runnable {
    final Radio48633 radio;
    final AudioItem item;

    ErrorTrackInfoRunnable2(Radio48633 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.pendingTrack = null;

        radio.infoTask = null;

        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";

        radio.trackInfoDescription = item.getDescription();
        // An offset of 0 makes the scroll restore start at the top of the info text.
        radio.trackInfoScrollY = 0;

        radio.showingTrackInfo = true;

        radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
