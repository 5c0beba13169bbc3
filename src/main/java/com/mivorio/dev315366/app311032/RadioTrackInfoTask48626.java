/*
 * Runnable that shows the track info dialog from the item alone: it removes dialog 3, clears the
 * pending item and task, sets title and image with empty artist, album, year and status text,
 * resets scroll, marks the dialog shown, shows dialog 2 and logs the event.
 */
package com.mivorio.dev315366.app311032;

final class RadioTrackInfoTask48626 implements Runnable {
    final Radio48626 radio;
    final AudioItem item;

    RadioTrackInfoTask48626(Radio48626 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override public final void run() {
        this.radio.removeDialog(3);
        this.radio.pendingItem = null;
        this.radio.infoTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        // Blanked so values left from an earlier item do not appear in this dialog.
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoImage = this.item.getImage();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
