/*
 * Shows Radio48651's track-info dialog when details for an item couldn't be read. After removing
 * dialog 3 and clearing the pending item and task, it fills only the title and image, blanks the
 * other fields, and labels the analytics event as an error.
 */
package com.mivorio.dev315366.app311032;

final class ShowTrackErrorRunnable implements Runnable {
    final Radio48651 radio;
    final AudioItem item;

    ShowTrackErrorRunnable(Radio48651 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio48651.clearPendingTrackItem(radio);
        Radio48651.clearTrackInfoTask(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoImage = item.getImage();
        Radio48651.resetTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info",
                "Error (AssetFileDescriptor)");
    }
}
