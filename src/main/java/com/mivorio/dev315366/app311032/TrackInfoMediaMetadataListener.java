package com.mivorio.dev315366.app311032;

/**
 * Fills the track info dialog from media metadata such as artist, album and year.
 */
final class TrackInfoMediaMetadataListener implements MetadataListener {
    final Radio48621 radio;
    final AudioItem item;

    TrackInfoMediaMetadataListener(Radio48621 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(MediaMetadata metadata) {
        this.radio.removeDialog(3);
        Radio48621.resetTrackInfo(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        // Null metadata leaves artist, album and year empty instead of null.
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
        this.radio.trackInfoDetails = this.item.getDescription();
        // Fields are filled before the dialog opens; the stream section is always empty here.
        Radio48621.fillTrackInfoFields(this.radio);
        this.radio.showingTrackInfo = true;
        Radio48621.hideTrackInfoProgress(this.radio);
        this.radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
