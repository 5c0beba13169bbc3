package com.mivorio.dev315366.app311032;

/**
 * Used when the asset cannot be opened; shows the info dialog with only the title and image.
 */
final class IoErrorRunnable implements Runnable {
    final Radio48650 radio;
    final AudioItem item;

    IoErrorRunnable(Radio48650 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio48650.clearPendingTrackItem(radio);
        Radio48650.clearTrackInfoLoader(radio);
        // Every other text field is blanked so no earlier item's details remain.
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        // Only the image comes from the item. No description is set on this path.
        radio.trackInfoImage = item.getImage();
        // The scroll is reset so the dialog opens at the top of the new text.
        Radio48650.resetTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        // The label marks the failure path in analytics, apart from a successful load.
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
