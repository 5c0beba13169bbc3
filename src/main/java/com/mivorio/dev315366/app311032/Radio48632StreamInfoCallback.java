/*
 * Turns stream status for one AudioItem into track info: the title, optionally followed by the
 * current song, plus a status block of five parts, then closes dialog 3, opens dialog 2 and logs
 * analytics.
 */
package com.mivorio.dev315366.app311032;

final class Radio48632StreamInfoCallback implements TrackInfoListener {

	final Radio48632 radio;
	final AudioItem item;

	Radio48632StreamInfoCallback(Radio48632 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(StreamInfo data) {

		radio.removeDialog(3);
		
		Radio48632.clearPendingTrackItem(radio);
		
		// The != compares references, so only the exact object empty() returns is skipped.
		if(data != null && data != StreamInfo.empty()) {
			
			String separator = System.getProperty("line.separator");
			
			// Title Radio X with song Song Y gives Radio X, a blank line, then Song Y.
			if(data.getSongTitle().length() > 0)
				radio.trackInfoTitle = item.getTitle() + separator + separator + data.getSongTitle();
			else		
				radio.trackInfoTitle = item.getTitle();
			// Nonzero status reads as online; the parts join with the system line separator, with
			// none trailing.
			radio.trackInfoShoutcast = (data.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)) + separator +
										radio.getString(R.string.metadata_current_listeners, data.getCurrentListeners(), data.getUniqueListeners()) + separator +
										radio.getString(R.string.metadata_peak_listeners,  data.getPeakListeners()) + separator +
										radio.getString(R.string.metadata_max_listeners, data.getMaxListeners()) + separator +
										radio.getString(R.string.metadata_bitrate, data.getBitrate());
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		
		// StreamInfo supplies none of these, so they are blanked.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoImage = item.getImage();
		
		Radio48632.resetTrackInfoScroll(radio);
			
		radio.showingTrackInfo = true;
		
		Radio48632.clearTrackInfoTask(radio);
		
		radio.showDialog(2);
		Analytics.sendTrackerEvent("Radio", "Show Track Info", "7.html");
		
	}

};
