/*
 * Callback run when media metadata for an item arrives: it removes dialog 3, fills the activity's
 * track info fields from the item and metadata, shows dialog 2 and logs an analytics event.
 */
package com.mivorio.dev315366.app311032;

final class RadioMetadataCallback48626 implements MetadataListener {
    final Radio48626 radio;
    final AudioItem item;

    RadioMetadataCallback48626(Radio48626 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override public final void onMetadataLoaded(MediaMetadata metadata) {
        this.radio.removeDialog(3);
        this.radio.pendingItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with empty artist, album and year beside the
        // item's title and image.
        if (metadata != null) {
            this.radio.trackInfoArtist = metadata.getArtist();
            this.radio.trackInfoAlbum = metadata.getAlbum();
            this.radio.trackInfoYear = metadata.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoImage = this.item.getImage();
        // Reset so the new dialog opens at the top instead of a scroll position saved for an
        // earlier one.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        // Cleared before showDialog so the cancel handler finds no pending task to cancel.
        this.radio.infoTask = null;
        this.radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
