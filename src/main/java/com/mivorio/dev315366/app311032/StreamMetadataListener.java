/*
 * Handles a stream status result for one item. It removes dialog 3, builds the title and a
 * multi-line status block from the StreamInfo, and blanks artist, album and year. It then marks
 * the info shown, clears the task, opens dialog 2 and logs an analytics event.
 */
package com.mivorio.dev315366.app311032;

final class StreamMetadataListener implements TrackInfoListener
{
	final Radio48635 radio;
	final AudioItem item;

	StreamMetadataListener(Radio48635 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	public final void onTrackInfo(StreamInfo streamInfo)
	{
		radio.removeDialog(3);
		radio.clearPendingTrackItem();
	
		// A null result or the shared empty instance, compared by reference, leaves only the
		// item's title and an empty status block.
		if ((streamInfo != null) && (streamInfo != StreamInfo.empty()))
		{
			String lineSep = System.getProperty("line.separator");
			// A non-empty song title follows a blank line. For example, item title "Jazz FM" with
			// song "Blue" gives "Jazz FM", an empty line, then "Blue".
			if (streamInfo.getSongTitle().length() > 0)
				radio.trackInfoTitle = item.getTitle() + lineSep + lineSep + streamInfo.getSongTitle();
			else
				radio.trackInfoTitle = item.getTitle();
			// Five lines joined by the platform separator: online for a nonzero status, otherwise
			// offline; current and unique listeners; peak; max listeners; and bitrate, each
			// formatted by its string resource.
			radio.trackInfoShoutcast = (streamInfo.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)) + lineSep
					+ radio.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners()) }) + lineSep
					+ radio.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(streamInfo.getPeakListeners()) }) + lineSep
					+ radio.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(streamInfo.getMaxListeners()) }) + lineSep
					+ radio.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(streamInfo.getBitrate()) });
		} else
		{
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}

		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		
		radio.resetTrackInfoScroll();
		radio.showingTrackInfo = true;
		radio.clearTrackInfoTask();
		radio.showDialog(2);
	
		Analytics.sendTrackerEvent("Radio", "Show Track Info", "7.html");
	}
}
