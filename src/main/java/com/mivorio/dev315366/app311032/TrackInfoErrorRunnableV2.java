package com.mivorio.dev315366.app311032;

/**
 * Fallback for a failed track info lookup. It shows dialog 2 with only the title and album art.
 */
final class TrackInfoErrorRunnableV2 implements Runnable {
	private final AudioItem item;
	private final Radio48624 radio;

	TrackInfoErrorRunnableV2(Radio48624 r48624, AudioItem ai) {
		radio = r48624;
		item = ai;
	}

	@Override
	public final void run() {
		// Close progress bar dialog 
		radio.removeDialog(3);

   		// Clear the pending item
		radio.trackInfoItem = null;
		
		// Drop the finished loader
		radio.trackInfoLoader = null;
		
		// Format that data into a string
		radio.trackInfoTitle = item.getTitle();
		// All detail fields are cleared, so the dialog shows no stale data.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		
		// Load the album art (if any)
		radio.trackInfoImage = item.getImage();
		radio.trackInfoScrollY = 0;

		// Set a flag so that we know the dialog box is being displayed
		radio.showingTrackInfo = true;
		
		// Create a dialog box with the info
		// After dismissing it reset the flag
		radio.showDialog(2);
		Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
