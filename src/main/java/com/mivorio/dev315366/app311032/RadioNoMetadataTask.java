package com.mivorio.dev315366.app311032;

/**
 * Fallback when metadata can't be read: shows the dialog with just title and image.
 */
final class RadioNoMetadataTask implements Runnable {
    RadioNoMetadataTask(final Radio48611 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Radio48611.resetTrackInfo(activity);
        // Views are refreshed here before the fields are filled, unlike the metadata path, so they
        // show the reset values.
        Radio48611.refreshTrackInfoViews(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoImageUrl = item.getImageUrl();
        Radio48611.prepareTrackInfoDialog(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    final Radio48611 activity;
    final AudioItem item;
}
