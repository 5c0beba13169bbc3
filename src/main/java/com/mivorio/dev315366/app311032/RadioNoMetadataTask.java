/*
 * Runs when no metadata could be read for an item. It closes loading dialog 3, shows info dialog 2
 * with only the title and image, and logs an error-labelled analytics event.
 */
package com.mivorio.dev315366.app311032;

final class RadioNoMetadataTask implements Runnable {
    RadioNoMetadataTask(final Radio48611 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.pendingItem = null;
        // The task is cleared here before the fields are filled, unlike the metadata path.
        activity.infoLoadTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoImage = item.getImage();
        // The saved scroll is reset so the new dialog opens at the top rather than where the last
        // one was left.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    final Radio48611 activity;
    final AudioItem item;
}
