/*
 * Fills the track info fields from loaded media metadata and from the item, then closes dialog 3
 * and opens dialog 2. Artist, album and year come from the metadata when it is present, and the
 * stream status text is always blank on this path.
 */
package com.mivorio.dev315366.app311032;

final class MetadataCallback4 implements MetadataListener {
    final Radio48633 radio;
    final AudioItem item;

    MetadataCallback4(Radio48633 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(MediaMetadata mediaMetadata) {
        radio.removeDialog(3);
        radio.pendingTrack = null;

        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with those three fields set to empty strings.
        if (mediaMetadata != null) {
            radio.trackInfoArtist = mediaMetadata.getArtist();
            radio.trackInfoAlbum = mediaMetadata.getAlbum();
            radio.trackInfoYear = mediaMetadata.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        radio.trackInfoShoutcast = "";

        radio.trackInfoDescription = item.getDescription();

        radio.trackInfoScrollY = 0;

        radio.showingTrackInfo = true;

        radio.infoTask = null;
        radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
