package com.mivorio.dev315366.app311032;

/**
 * Fills the track info fields from stream info, then opens track info dialog 2.
 */
final class TrackInfoCallbackV2 implements TrackInfoListener {
	private final AudioItem item;
	private final Radio48624 radio;

	TrackInfoCallbackV2(Radio48624 r48624, AudioItem ai) {
		radio = r48624;
		item = ai;
	}

	@Override
	public final void onTrackInfo(StreamInfo streamInfo) {
		// Close progress bar dialog 
		radio.removeDialog(3);
		
   		// Clear the pending item
		radio.trackInfoItem = null;
		
		// Format that data into a string
		if (streamInfo == null || streamInfo == StreamInfo.empty()) {
			// A null or empty StreamInfo leaves only the item title and a blank stream text.
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		} else {
			String nl = System.getProperty("line.separator");
			if (streamInfo.getSongTitle().length() > 0) {
				// If there is a song title, it goes below the station title after a blank line.
				radio.trackInfoTitle = item.getTitle() + nl + nl + streamInfo.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}

			// The stream text has five lines: status, current and unique listeners, peak, max and
			// bitrate. A status other than 0 counts as online.
			radio.trackInfoShoutcast = radio.getString((streamInfo.getStatus() != 0) ? R.string.metadata_status_online : R.string.metadata_status_offline) + nl
									 + radio.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()) + nl
									 + radio.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()) + nl
									 + radio.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()) + nl
									 + radio.getString(R.string.metadata_bitrate, streamInfo.getBitrate());
		}
		
		// Stream info has no artist, album or year, so these are cleared to drop values from an
		// earlier track.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		
		// Load the album art (if any)
		radio.trackInfoImage = item.getImage();
		radio.trackInfoScrollY = 0;

		// Set a flag so that we know the dialog box is being displayed
		radio.showingTrackInfo = true;
		
		// Drop the finished loader
		radio.trackInfoLoader = null;
		
		// Create a dialog box with the info
		// After dismissing it reset the flag
		radio.showDialog(2);
		Analytics.sendTrackerEvent("Radio", "Show Track Info", "7.html");
	}
}
