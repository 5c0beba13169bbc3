/*
 * Fallback for Radio48620 when track details cannot be read. It removes dialog 3, clears
 * pendingTrack and trackInfoTask, fills only the title and description from the item, blanks the
 * other fields and resets the scroll offset. It then shows dialog 2 and logs an analytics event.
 */
package com.mivorio.dev315366.app311032;

final class TrackInfoErrorRunnable6 implements Runnable {
    final Radio48620 radio;
    final AudioItem item;

    TrackInfoErrorRunnable6(Radio48620 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        this.radio.pendingTrack = null;
        this.radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        this.radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
