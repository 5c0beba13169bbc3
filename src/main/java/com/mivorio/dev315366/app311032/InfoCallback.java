package com.mivorio.dev315366.app311032;

/**
 * Fills the track info fields from the loaded tags, then shows the track info dialog.
 */
final class InfoCallback implements MetadataListener {
    final Radio48618 radio;
    final AudioItem track;

    InfoCallback(final Radio48618 activity, final AudioItem item) {
        radio = activity;
        track = item;
    }

    @Override public final void onMetadataLoaded(final MediaMetadata metadata) {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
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
        // The Shoutcast text is always blank on this path. Only the file's tags fill the dialog.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = track.getDescription();
        // The scroll is reset so the dialog opens at the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
        // The "MediaMetadata" label marks a successful tag load, apart from the error paths.
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
