/*
 * Metadata listener for one AudioItem on Radio48637. Once the metadata arrives, it drops dialog 3,
 * clears trackInfoItem and infoTask, and fills the track info fields from the item and the
 * metadata. It then scrolls to the top, marks the info as showing, opens dialog 2 and sends an
 * analytics event.
 */
package com.mivorio.dev315366.app311032;

final class TrackInfoCallback9 implements MetadataListener {
    final Radio48637 radio;
    final AudioItem item;

    TrackInfoCallback9(final Radio48637 radio, final AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(final MediaMetadata trackMetadata) {
        this.radio.removeDialog(3);
        this.radio.trackInfoItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result writes empty strings, so nothing from the previously shown track carries
        // over.
        if (trackMetadata != null) {
            this.radio.trackInfoArtist = trackMetadata.getArtist();
            this.radio.trackInfoAlbum = trackMetadata.getAlbum();
            this.radio.trackInfoYear = trackMetadata.getYear();
        }
        else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        // Any stream status text from an earlier lookup is wiped.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoImage = this.item.getImage();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.infoTask = null;
        this.radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
