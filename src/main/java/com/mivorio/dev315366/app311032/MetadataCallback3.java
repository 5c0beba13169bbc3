/*
 * Turns stream status info for one audio item into the track info fields of Radio48629 and then
 * shows dialog 2. It removes dialog 3 and clears the pending item. It builds the title and status
 * text, blanks artist, album and year, stores the item's URI and resets the scroll to 0. Finally
 * it records an analytics event.
 */
package com.mivorio.dev315366.app311032;

final class MetadataCallback3 implements TrackInfoListener
{
	final Radio48629 radio;
	final AudioItem item;

	MetadataCallback3(Radio48629 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onTrackInfo(StreamInfo info)
	{
		radio.removeDialog(3);
		radio.pendingTrackItem = null;

		String newline = System.getProperty("line.separator");
		// Null or empty info shows only the item's title and leaves the status text empty.
		if(info == null || info == StreamInfo.empty())
		{
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		else
		{
			// With a song title, the item title and the song are separated by a blank line, as in
			// "Station" + newline + newline + "Song".
			if(info.getSongTitle().length() > 0)
				radio.trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
			else
				radio.trackInfoTitle = item.getTitle();

			// A non-zero status reads as online and zero as offline. Each statistic after it is
			// appended on its own line.
			radio.trackInfoShoutcast = String.valueOf(info.getStatus() != 0 ?
				radio.getString(R.string.metadata_status_online) :
				radio.getString(R.string.metadata_status_offline));

			radio.trackInfoShoutcast += newline +
				radio.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners());

			radio.trackInfoShoutcast += newline +
				radio.getString(R.string.metadata_peak_listeners, info.getPeakListeners());

			radio.trackInfoShoutcast += newline +
				radio.getString(R.string.metadata_max_listeners, info.getMaxListeners());

			radio.trackInfoShoutcast += newline +
				radio.getString(R.string.metadata_bitrate, info.getBitrate());
		}

		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoUrl = item.getUri();
		radio.trackInfoScrollY = 0;

		radio.showingTrackInfo = true;
		radio.infoTask = null;

		radio.showDialog(2);
		Analytics.sendTrackerEvent("Radio", "Show Track Info", "7.html");
	}
}
