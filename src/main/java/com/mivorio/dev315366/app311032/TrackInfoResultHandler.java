package com.mivorio.dev315366.app311032;

/**
 * Fills the track-info fields from loaded metadata and opens dialog 2. Dialog 3 is always removed
 * first, so the two are never shown together.
 */
final class TrackInfoResultHandler implements MetadataListener {
    final Radio48613 radio;
    final AudioItem track;

    TrackInfoResultHandler(Radio48613 radio, AudioItem track) {
        this.radio = radio;
        this.track = track;
    }

    @Override
    public final void onMetadataLoaded(MediaMetadata metadata) {
        radio.removeDialog(3);
        Radio48613.clearPendingTrackItem(radio);
        radio.trackInfoTitle = track.getTitle();
        // Null metadata still opens the dialog, with empty artist, album and year.
        if (metadata != null) {
            radio.trackInfoArtist = metadata.getArtist();
            radio.trackInfoAlbum = metadata.getAlbum();
            radio.trackInfoYear = metadata.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // Stream status is cleared, since file tags carry none and an earlier stream's text would
        // otherwise remain.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = track.getDescription();
        // The new text starts scrolled to the top.
        Radio48613.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        // The finished task is let go before the dialog opens.
        Radio48613.clearTrackInfoTask(radio);
        radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
