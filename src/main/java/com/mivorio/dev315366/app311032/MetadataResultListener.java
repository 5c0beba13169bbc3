/*
 * Turns loaded media metadata into the track-info dialog. It closes dialog 3 and resets the track
 * info, takes the title and image from the item and the artist, album and year from the metadata.
 * It then refreshes the views, marks the dialog shown, clears the status, opens dialog 2 and logs
 * an analytics event.
 */
package com.mivorio.dev315366.app311032;

final class MetadataResultListener implements MetadataListener {

    final Radio48610 radio;
    final AudioItem item;

    MetadataResultListener(Radio48610 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(MediaMetadata mediaMetadata) {
        radio.removeDialog(3);
        Radio48610.resetTrackInfo(radio);

        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year left empty.
        if (mediaMetadata != null) {
            radio.trackInfoArtist = mediaMetadata.getArtist();
            radio.trackInfoAlbum = mediaMetadata.getAlbum();
            radio.trackInfoYear = mediaMetadata.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        // Metadata carries no stream status, so that block is always blank here.
        radio.trackInfoShoutcast = "";
        radio.trackInfoImage = item.getImage();

        Radio48610.updateTrackInfoViews(radio);

        radio.showingTrackInfo = true;
        Radio48610.clearTrackInfoStatus(radio);
        radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
