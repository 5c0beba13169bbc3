/*
 * Failure path for a Radio48637 track info lookup. It removes dialog 3, clears trackInfoItem and
 * infoTask, and fills only the title and image from the item, emptying artist, album, year and
 * stream text. It then shows dialog 2 from the top and records an analytics event.
 */
package com.mivorio.dev315366.app311032;

final class TrackInfoErrorTask4 implements Runnable {
    final Radio48637 radio;
    final AudioItem item;

    TrackInfoErrorTask4(final Radio48637 radio, final AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.trackInfoItem = null;
        this.radio.infoTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoImage = this.item.getImage();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
