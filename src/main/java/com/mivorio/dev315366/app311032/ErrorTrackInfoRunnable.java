/*
 * Shows the track-info dialog when detailed info could not be read. It removes dialog 3, resets
 * and clears the track-info state, and fills only the title and image from the item, leaving the
 * other fields empty. It then refreshes the views, marks the dialog shown, opens dialog 2 and logs
 * an analytics event.
 */
package com.mivorio.dev315366.app311032;

final class ErrorTrackInfoRunnable implements Runnable {

    final Radio48610 radio;
    final AudioItem item;

    ErrorTrackInfoRunnable(Radio48610 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio48610.resetTrackInfo(radio);
        Radio48610.clearTrackInfoStatus(radio);

        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoImage = item.getImage();
        Radio48610.updateTrackInfoViews(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
