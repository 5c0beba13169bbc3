package com.mivorio.dev315366.app311032;

/**
 * Fills the track info from media metadata, or with blanks when none came back.
 */
final class Radio48645MetadataCallback implements MetadataListener {
    final Radio48645 radio;
    final AudioItem item;

    Radio48645MetadataCallback(Radio48645 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(MediaMetadata metadata) {
        // The loading dialog goes first, so it is not left open when the info dialog opens.
        this.radio.removeDialog(3);
        Radio48645.clearLoadingState(this.radio);
        // The title and description always come from the item, never from the metadata.
        this.radio.trackInfoTitle = this.item.getTitle();
        // Null metadata clears artist, album and year so values from an earlier track are not
        // shown.
        if (metadata != null) {
            this.radio.trackInfoArtist = metadata.getArtist();
            this.radio.trackInfoAlbum = metadata.getAlbum();
            this.radio.trackInfoYear = metadata.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        // The Shoutcast field is always blank on this path.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoExtra = this.item.getDescription();
        Radio48645.updateTrackInfoFields(this.radio);
        // The flag is set before the dialog shows, so the close listeners can clear it.
        this.radio.showingTrackInfo = true;
        // Prepared after the fields are filled, so the dialog picks up the new values.
        Radio48645.prepareTrackInfoDialog(this.radio);
        this.radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
