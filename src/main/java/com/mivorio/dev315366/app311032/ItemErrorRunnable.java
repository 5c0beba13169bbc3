package com.mivorio.dev315366.app311032;

/**
 * The asset could not be opened: dialog 2 shows the item's title and description only.
 */
final class ItemErrorRunnable implements Runnable {

	final Radio48646 radio;
	final AudioItem track;

	ItemErrorRunnable(Radio48646 radio, AudioItem track) {
		this.radio = radio;
		this.track = track;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.trackInfoItem = null;
		radio.trackInfoTask = null;
		radio.trackInfoTitle = track.getTitle();
		// Tag fields are blanked so the previous track's artist, album and year don't show.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = track.getDescription();
		// The scroll is reset so the dialog opens at the top of the new text.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		// The label tells this path apart from a successful metadata load in analytics.
		Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
