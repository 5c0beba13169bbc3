package com.mivorio.dev315366.app311032;

/**
 * Fallback when the asset cannot be opened. It still shows the title and description in the
 * dialog.
 */
final class ErrorItemRunnable implements Runnable {

	final AudioItem track;
	final Radio48653 radio;

	ErrorItemRunnable(Radio48653 radio48653, AudioItem audioitem) {
		radio = radio48653;
		track = audioitem;
	}

	@Override
	public final void run() {
		// removeDialog also forgets dialog 3's saved state, so it is built anew if shown again.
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
		// The label marks the failure path in analytics, apart from a successful load.
		Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
