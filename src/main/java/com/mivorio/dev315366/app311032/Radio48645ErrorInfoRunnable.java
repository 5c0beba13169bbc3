package com.mivorio.dev315366.app311032;

/**
 * Fallback when track info can't be read: shows only the item's title and description.
 */
final class Radio48645ErrorInfoRunnable implements Runnable {
    final Radio48645 radio;
    final AudioItem item;

    Radio48645ErrorInfoRunnable(Radio48645 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        // The loading dialog goes first, so it is not left open under dialog 2.
        this.radio.removeDialog(3);
        Radio48645.clearLoadingState(this.radio);
        // Here the dialog is prepared before the fields are filled, unlike the other info paths.
        Radio48645.prepareTrackInfoDialog(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        // The metadata fields are blanked, so values from an earlier track do not remain.
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoExtra = this.item.getDescription();
        Radio48645.updateTrackInfoFields(this.radio);
        // Set before showDialog, so the cancel and button listeners can reset it.
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
