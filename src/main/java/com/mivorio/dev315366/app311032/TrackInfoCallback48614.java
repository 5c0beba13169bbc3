/*
 * Receives loaded media metadata for a track and closes dialog 3. It fills the radio's track-info
 * fields, shows dialog 2 and logs an analytics event.
 */
package com.mivorio.dev315366.app311032;

final class TrackInfoCallback48614 implements MetadataListener {

    final AudioItem track;
    final Radio48614 radio;

    TrackInfoCallback48614(Radio48614 radio48614, AudioItem audioitem) {
        radio = radio48614;
        track = audioitem;
    }

    @Override
    public final void onMetadataLoaded(MediaMetadata mediametadata) {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        radio.trackInfoTitle = track.getTitle();
        // Null metadata blanks artist, album and year instead of keeping an earlier track's
        // values.
        if (mediametadata != null) {
            radio.trackInfoArtist = mediametadata.getArtist();
            radio.trackInfoAlbum = mediametadata.getAlbum();
            radio.trackInfoYear = mediametadata.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // Stream status does not apply to metadata, so it is always blanked.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = track.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
