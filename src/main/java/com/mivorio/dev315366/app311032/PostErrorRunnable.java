package com.mivorio.dev315366.app311032;

/**
 * The asset could not be opened: shows the track info dialog with the title and description only.
 */
final class PostErrorRunnable implements Runnable {
    final Radio48618 radio;
    final AudioItem track;

    PostErrorRunnable(final Radio48618 activity, final AudioItem item) {
        radio = activity;
        track = item;
    }

    @Override public final void run() {
        // The progress dialog is removed before dialog 2 shows what is known.
        radio.removeDialog(3);
        // Clearing the pending item and the task marks the lookup as finished.
        radio.pendingTrackInfoItem = null;
        radio.trackInfoTask = null;
        radio.trackInfoTitle = track.getTitle();
        // Fields only a readable asset could supply are blanked, so no values from an earlier
        // track show.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = track.getDescription();
        // The dialog opens scrolled to the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
