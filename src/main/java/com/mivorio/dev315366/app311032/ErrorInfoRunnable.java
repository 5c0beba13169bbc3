package com.mivorio.dev315366.app311032;

/**
 * Fallback when track info can't be read: shows only the item's title and description.
 */
final class ErrorInfoRunnable implements Runnable {
    final Radio48644 radio;
    final AudioItem item;

    ErrorInfoRunnable(Radio48644 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.pendingTrackItem = null;
        // Here the task is cleared before the fields are filled, unlike the other info paths.
        this.radio.infoLoadTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoExtra = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
