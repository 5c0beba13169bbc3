package com.mivorio.dev315366.app311032;

/**
 * Fallback when metadata can't be read: dialog shows title and image only.
 */
final class RadioServiceNoMetadataTask implements Runnable {
    RadioServiceNoMetadataTask(final Radio48612 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Radio48612.resetTrackInfo(activity);
        // Views refresh before fields are filled, so they show the reset values.
        Radio48612.refreshTrackInfoViews(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoImageUrl = item.getImageUrl();
        Radio48612.prepareTrackInfoDialog(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    final Radio48612 activity;
    final AudioItem item;
}
