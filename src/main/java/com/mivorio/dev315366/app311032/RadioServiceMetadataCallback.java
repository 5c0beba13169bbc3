package com.mivorio.dev315366.app311032;

/**
 * Handles a metadata result for the Radio48612 screen. It removes loading dialog 3, copies title,
 * artist, album, year and image into the track-info fields, blanks the stream text and shows info
 * dialog 2. It also sends an analytics event.
 */
final class RadioServiceMetadataCallback implements MetadataListener {
    RadioServiceMetadataCallback(final Radio48612 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(final MediaMetadata metadata) {
        activity.removeDialog(3);
        activity.pendingTrackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        // Null metadata leaves artist, album and year empty, so only the title and image appear.
        if (metadata != null) {
            activity.trackInfoArtist = metadata.getArtist();
            activity.trackInfoAlbum = metadata.getAlbum();
            activity.trackInfoYear = metadata.getYear();
        }
        else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoImage = item.getImage();
        // The saved scroll is reset once the fields are set.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // The task is cleared just before the dialog opens, so cancelling the loading dialog
        // afterwards finds nothing to stop.
        activity.infoLoadTask = null;
        activity.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
    }

    final Radio48612 activity;
    final AudioItem item;
}
