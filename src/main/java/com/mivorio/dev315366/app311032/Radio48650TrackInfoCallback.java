package com.mivorio.dev315366.app311032;

/**
 * Fills the track-info fields from media tags and opens the info dialog.
 */
final class Radio48650TrackInfoCallback implements MetadataListener {
    final Radio48650 radio;
    final AudioItem item;

    Radio48650TrackInfoCallback(Radio48650 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(MediaMetadata metadata) {
        radio.removeDialog(3);
        Radio48650.clearPendingTrackItem(radio);
        // The title is always the item's own; tag data never replaces it.
        radio.trackInfoTitle = item.getTitle();
        // Null metadata clears artist, album and year, so values from an earlier item do not
        // remain.
        if (metadata != null) {
            radio.trackInfoArtist = metadata.getArtist();
            radio.trackInfoAlbum = metadata.getAlbum();
            radio.trackInfoYear = metadata.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // Tag data has no stream status, so that text is cleared.
        radio.trackInfoShoutcast = "";
        // The image is taken from the item, not from the tags.
        radio.trackInfoImage = item.getImage();
        Radio48650.resetTrackInfoScrollY(radio);
        // This is set before showDialog(2), and the dialog's cancel and button listeners reset it.
        radio.showingTrackInfo = true;
        Radio48650.clearTrackInfoLoader(radio);
        radio.showDialog(2);
        // The "MediaMetadata" label separates this path from the stream-info ones.
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
