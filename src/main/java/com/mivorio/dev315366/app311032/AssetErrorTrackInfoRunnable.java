/*
 * Shows dialog 2 with a minimal set of track details when reading them fails. It removes dialog 3,
 * clears the pending item and task, takes only the title and description from the item, blanks the
 * other fields, resets the scroll offset and logs an analytics event.
 */
package com.mivorio.dev315366.app311032;

final class AssetErrorTrackInfoRunnable implements Runnable {
    final Radio48621 radio;
    final AudioItem item;

    AssetErrorTrackInfoRunnable(Radio48621 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.trackInfoItem = null;
        this.radio.trackInfoTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        // Reset to 0 because ScrollToOffsetRunnableAlt scrolls the dialog's view to this value,
        // which puts it back at the top.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
