/*
 * Turns loaded media metadata for an item into Radio48651's track-info dialog. It removes dialog
 * 3, clears the pending item, fills the track-info fields, sets showingTrackInfo, clears the task
 * and then shows dialog 2.
 */
package com.mivorio.dev315366.app311032;

final class MetadataInfoCallback implements MetadataListener {
    final Radio48651 radio;
    final AudioItem item;

    MetadataInfoCallback(Radio48651 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(MediaMetadata metadata) {
        radio.removeDialog(3);
        Radio48651.clearPendingTrackItem(radio);
        radio.trackInfoTitle = item.getTitle();
        // A null result still shows the dialog, with the item's title and image and blank artist,
        // album and year.
        if (metadata != null) {
            radio.trackInfoArtist = metadata.getArtist();
            radio.trackInfoAlbum = metadata.getAlbum();
            radio.trackInfoYear = metadata.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoImage = item.getImage();
        Radio48651.resetTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        Radio48651.clearTrackInfoTask(radio);
        radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
