package com.mivorio.dev315366.app311032;

/**
 * Error path when reading the asset fails: shows only the item's own title and description.
 */
final class AssetErrorTrackInfoRunnable implements Runnable {
    final Radio48621 radio;
    final AudioItem item;

    AssetErrorTrackInfoRunnable(Radio48621 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio48621.resetTrackInfo(this.radio);
        // Progress is hidden before filling, so no spinner stays over the dialog.
        Radio48621.hideTrackInfoProgress(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDetails = this.item.getDescription();
        Radio48621.fillTrackInfoFields(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
