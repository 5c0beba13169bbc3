package com.mivorio.dev315366.app311032;

/**
 * Used when the asset cannot be opened: the dialog still shows, with the title and description
 * only.
 */
final class ShowErrorRunnable implements Runnable {
    final Radio48613 radio;
    final AudioItem track;

    ShowErrorRunnable(Radio48613 radio, AudioItem track) {
        this.radio = radio;
        this.track = track;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        // Pending item and task are cleared before the fields are set and the dialog opens.
        Radio48613.clearPendingTrackItem(radio);
        Radio48613.clearTrackInfoTask(radio);
        radio.trackInfoTitle = track.getTitle();
        // With no file data, artist, album, year and status text stay blank.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = track.getDescription();
        Radio48613.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        // The label marks the error path apart from the stats and metadata paths.
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
