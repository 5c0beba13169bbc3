package com.mivorio.dev315366.app311032;

/**
 * Fills the track info from a file's tags and shows dialog 2 in place of the loading dialog.
 */
final class LocalTrackInfoListener implements MetadataListener {
    final Radio48647 radio;
    final AudioItem item;

    LocalTrackInfoListener(Radio48647 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(MediaMetadata mediaMetadata) {
        // The loading dialog goes first, so only the track info dialog remains.
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;

        radio.trackInfoTitle = item.getTitle();
        // A null means no tags could be read. A single tag the file lacks stays null here, unlike
        // the empty strings set below.
        if (mediaMetadata != null) {
            radio.trackInfoArtist = mediaMetadata.getArtist();
            radio.trackInfoAlbum = mediaMetadata.getAlbum();
            radio.trackInfoYear = mediaMetadata.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        // Files have no stream statistics, so any earlier stream text is cleared.
        radio.trackInfoShoutcast = "";

        radio.trackInfoDescription = item.getDescription();

        // Each new track info opens scrolled to the top.
        radio.trackInfoScrollY = 0;

        // This flag is set before showDialog, and the dialog's listeners clear it again.
        radio.showingTrackInfo = true;

        radio.trackInfoTask = null;
        radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
