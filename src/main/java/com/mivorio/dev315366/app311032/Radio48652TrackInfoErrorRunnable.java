package com.mivorio.dev315366.app311032;

/**
 * Used when the asset cannot be opened; shows the info dialog with only the title and image.
 */
final class Radio48652TrackInfoErrorRunnable implements Runnable {
    final Radio48652 radio;
    final AudioItem item;

    Radio48652TrackInfoErrorRunnable(Radio48652 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        // The loading dialog is closed before info dialog 2 opens.
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        // With the loader cleared, a later cancel of dialog 3 does nothing.
        radio.trackInfoLoader = null;
        // Every other text field is blanked so no earlier item's details remain.
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoImage = item.getImage();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        // This event label tells the fallback apart from a metadata-based show.
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
