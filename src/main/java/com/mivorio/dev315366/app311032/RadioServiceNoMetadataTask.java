package com.mivorio.dev315366.app311032;

/**
 * Fallback for the Radio48612 screen when metadata cannot be read. It removes dialog 3, shows
 * dialog 2 with just the item's title and image, and logs an error-labelled analytics event.
 */
final class RadioServiceNoMetadataTask implements Runnable {
    RadioServiceNoMetadataTask(final Radio48612 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.pendingTrackInfoItem = null;
        // The task is cleared before the fields are filled, unlike the metadata path.
        activity.infoLoadTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoImage = item.getImage();
        // Resetting the saved scroll makes the new dialog start at the top instead of the last
        // dialog's offset.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    final Radio48612 activity;
    final AudioItem item;
}
