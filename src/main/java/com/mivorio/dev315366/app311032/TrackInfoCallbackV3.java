package com.mivorio.dev315366.app311032;

/**
 * Fills the track info from stream info, then opens track info dialog 2.
 */
final class TrackInfoCallbackV3 implements TrackInfoListener {
	private final AudioItem item;
	private final Radio48625 radio;

	TrackInfoCallbackV3(Radio48625 r48625, AudioItem audioItem) {
		radio = r48625;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(StreamInfo streamInfo) {
		// Close progress bar dialog 
		radio.removeDialog(3);
		
		// The lookup is over, so its item is dropped
		radio.trackInfoItem = null;
		
		// Format that data into a string
		if (streamInfo == null || streamInfo == StreamInfo.empty()) {
			// A null or empty StreamInfo leaves only the item title and a blank stream text.
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		} else {
			// This holds the line separator, so each part below goes on its own line.
			String columnDelimiter = System.getProperty("line.separator");
			if (streamInfo.getSongTitle().length() > 0) {
				// If there is a song title, it goes below the station title after a blank line.
				radio.trackInfoTitle = item.getTitle() + columnDelimiter + columnDelimiter + streamInfo.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}

			// The stream text has five lines: status, listeners, peak, max and bitrate. A status
			// other than 0 counts as online.
			radio.trackInfoShoutcast = radio.getString((streamInfo.getStatus() != 0) ? R.string.metadata_status_online : R.string.metadata_status_offline) + columnDelimiter
									+ radio.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()) + columnDelimiter
									+ radio.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()) + columnDelimiter
									+ radio.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()) + columnDelimiter
									+ radio.getString(R.string.metadata_bitrate, streamInfo.getBitrate());
		}
		
		// Stream info has no artist, album or year, so these are cleared to drop values from an
		// earlier track.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		
		// Take the item's image (if any); a new dialog starts at the top
		radio.trackInfoImage = item.getImage();
		radio.trackInfoScrollY = 0;

		// Set a flag so that we know the dialog box is being displayed
		radio.showingTrackInfo = true;
		
		// The task has finished
		radio.trackInfoTask = null;
		
		// Create a dialog box with the info
		// After dismissing it reset the flag
		radio.showDialog(2);
		Analytics.sendTrackerEvent("Radio", "Show Track Info", "7.html");
	}
}
