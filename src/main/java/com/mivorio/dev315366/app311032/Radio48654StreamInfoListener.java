package com.mivorio.dev315366.app311032;

/**
 * Builds track-info text from stream server status. The title gets the current song after a blank
 * line.
 */
final class Radio48654StreamInfoListener implements TrackInfoListener {

	final AudioItem track;
	final Radio48654 radio;

	Radio48654StreamInfoListener(Radio48654 radio48654, AudioItem audioitem) {
		radio = radio48654;
		track = audioitem;
	}

	@Override
	public final void onTrackInfo(StreamInfo streaminfo) {
		// The loading dialog and pending item are cleared first, whatever the result.
		radio.removeDialog(3);
		radio.trackInfoItem = null;
		// Two separators in a row make the blank line between track title and song.
		String s = System.getProperty("line.separator");
		// Both null and the empty() sentinel mean no stream info, so the title alone is shown and
		// the status text is cleared.
		if (streaminfo != null && streaminfo != StreamInfo.empty()) {
			// An empty song title leaves the track title alone.
			if (streaminfo.getSongTitle().length() > 0)
				radio.infoTitle = track.getTitle() + s + s + streaminfo.getSongTitle();
			else
				radio.infoTitle = track.getTitle();
			// Status 0 reads as offline and any other value as online. Listener counts, peak, max
			// and bitrate then follow, one per line.
			radio.infoShoutcast = (streaminfo.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline))
					+ s + radio.getString(R.string.metadata_current_listeners, streaminfo.getCurrentListeners(), streaminfo.getUniqueListeners())
					+ s + radio.getString(R.string.metadata_peak_listeners, streaminfo.getPeakListeners())
					+ s + radio.getString(R.string.metadata_max_listeners, streaminfo.getMaxListeners())
					+ s + radio.getString(R.string.metadata_bitrate, streaminfo.getBitrate());
		} else {
			radio.infoTitle = track.getTitle();
			radio.infoShoutcast = "";
		}
		// Streams carry no file tags, so artist, album and year are always empty here.
		radio.infoArtist = "";
		radio.infoAlbum = "";
		radio.infoYear = "";
		radio.infoDescription = track.getDescription();
		radio.scrollY = 0;
		radio.showingTrackInfo = true;
		// The loader is cleared before dialog 2 is shown.
		radio.trackInfoLoader = null;
		radio.showDialog(2);
		// The label names the stats page, which keeps this path apart from the metadata one.
		Analytics.sendTrackerEvent("Radio", "Show Track Info", "7.html");
	}
}
