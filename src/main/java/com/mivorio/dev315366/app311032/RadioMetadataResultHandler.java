/*
 * Receives a metadata result for one item. It closes loading dialog 3, fills the activity's
 * track-info fields from the metadata or with blanks, opens info dialog 2 and sends an analytics
 * event. No stream-status text is ever set here.
 */
package com.mivorio.dev315366.app311032;

final class RadioMetadataResultHandler implements MetadataListener {
    RadioMetadataResultHandler(final Radio48611 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(final MediaMetadata metadata) {
        activity.removeDialog(3);
        activity.pendingItem = null;
        activity.trackInfoTitle = item.getTitle();
        // With null metadata the dialog shows only the item's title and image, with empty artist,
        // album and year.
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
        // The task reference is cleared just before the dialog opens, so a later cancel of the
        // loading dialog finds no task to stop.
        activity.infoLoadTask = null;
        activity.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
    }

    final Radio48611 activity;
    final AudioItem item;
}
