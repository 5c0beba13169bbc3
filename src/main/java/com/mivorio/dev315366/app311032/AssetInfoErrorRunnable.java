package com.mivorio.dev315366.app311032;

/**
 * The asset could not be opened: dialog 2 shows the item's title and description only.
 */
final class AssetInfoErrorRunnable implements Runnable {
    final Radio48647 radio;
    final AudioItem item;

    AssetInfoErrorRunnable(Radio48647 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        // removeDialog drops the managed dialog 3, so a later showDialog(3) builds it anew.
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;

        // Here the task is cleared before the fields are filled. The listeners clear it after
        // filling them.
        radio.trackInfoTask = null;

        radio.trackInfoTitle = item.getTitle();
        // Fields without tags are empty strings, not null.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";

        radio.trackInfoDescription = item.getDescription();
        // A new item's info opens scrolled to the top.
        radio.trackInfoScrollY = 0;

        radio.showingTrackInfo = true;

        radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
