/*
 * Turns stream status info into the text of a Radio48642 track-info dialog: the item title, an
 * optional song line and a block of status lines. The old fields are reset first, the views are
 * bound, then the prepare helper runs before dialog 2 is shown and the event is logged.
 */
package com.mivorio.dev315366.app311032;

final class Radio48642TrackInfoCallback implements TrackInfoListener {
	final Radio48642 radio;
	final AudioItem item;

	Radio48642TrackInfoCallback(Radio48642 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(StreamInfo info) {
		final String separator;
		radio.removeDialog(3);
		Radio48642.resetTrackInfo(radio);

		// Info counts only when it is non-null and is not the object StreamInfo.empty() returns.
		// The check is by reference, not equals.
		if (info != null && info != StreamInfo.empty()) {
			separator = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				// With a song title, for example "Station" and "Song", the title becomes
				// "Station", a blank line, then "Song".
				radio.trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			// Five lines joined by the line separator: online or offline depending on whether
			// status is non-zero, current and unique listeners, peak, maximum, and bitrate.
			radio.trackInfoShoutcast = new StringBuilder().append(info.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)).append(separator).append(radio.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners())).append(separator).append(radio.getString(R.string.metadata_peak_listeners, info.getPeakListeners())).append(separator).append(radio.getString(R.string.metadata_max_listeners, info.getMaxListeners())).append(separator).append(radio.getString(R.string.metadata_bitrate, info.getBitrate())).toString();
		} else {
			radio.trackInfoTitle = item.getTitle();
			// Without usable info, the dialog shows only the item title and image.
			radio.trackInfoShoutcast = "";
		}
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoImage = item.getImage();

		Radio48642.bindTrackInfoViews(radio);
		radio.showingTrackInfo = true;
		Radio48642.prepareTrackInfo(radio);
		radio.showDialog(2);
		Analytics.sendTrackerEvent("Radio", "Show Track Info", "7.html");
	}
}
