/*
 * Fills the track-info fields of a Radio48644 once media metadata has loaded. After removing
 * dialog 3 and clearing the loading state, it sets the item title, takes artist, album and year
 * from the metadata, blanks the shoutcast text and copies the description. It then shows dialog 2
 * and logs an analytics event.
 */
package com.mivorio.dev315366.app311032;

final class MetadataCallbackImpl implements MetadataListener {
    final Radio48644 radio;
    final AudioItem item;

    MetadataCallbackImpl(Radio48644 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(MediaMetadata metadata) {
        this.radio.removeDialog(3);
        Radio48644.clearLoadingState(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null metadata still shows the dialog, with artist, album and year left empty.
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
        this.radio.trackInfoExtra = this.item.getDescription();
        Radio48644.updateTrackInfoFields(this.radio);
        this.radio.showingTrackInfo = true;
        Radio48644.prepareTrackInfoDialog(this.radio);
        this.radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
