/*
 * Fills the radio's track info fields from media metadata for one item and shows dialog 2. The
 * title and description always come from the item, and artist, album and year from the metadata;
 * the stream summary stays empty. Dialog 3 is removed first, and the pending item and task are
 * cleared.
 */
package com.mivorio.dev315366.app311032;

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
        this.radio.trackInfoItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with artist, album and year set to empty strings.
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
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        // Cleared before showDialog, so a later cancel of dialog 3 finds no task to stop.
        this.radio.trackInfoTask = null;
        this.radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
