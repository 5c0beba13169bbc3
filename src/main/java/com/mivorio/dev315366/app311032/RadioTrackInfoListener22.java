/*
 * Turns stream metadata for an item on Radio48637 into the fields shown by dialog 2. It removes
 * dialog 3, then builds a title and a status block from the StreamInfo, or falls back to the
 * item's title alone when info is null or the empty instance. Artist, album and year are cleared
 * on every path. Finally it resets the scroll, marks the dialog as showing, drops infoTask and
 * shows dialog 2.
 */
package com.mivorio.dev315366.app311032;

final class RadioTrackInfoListener22
	implements TrackInfoListener
{
	final AudioItem item;
	final Radio48637 radio;
	
	RadioTrackInfoListener22(Radio48637 arg1, AudioItem arg2)
	{
		radio = arg1;
		item = arg2;
	}
	
	@Override
	public void onTrackInfo(StreamInfo info)
	{
		radio.removeDialog(3);
		radio.trackInfoItem = null;
			
		// The check compares references, so it matches StreamInfo.empty() only when that call
		// returns the same object.
		if ((info != null) && (info != StreamInfo.empty()))
		{
			String NEWLINE = System.getProperty("line.separator");
			
			// With a song title, the title reads as the item title, a blank line, then the song.
			if (info.getSongTitle().length() > 0)
			{
				StringBuilder trackInfoTitle = new StringBuilder();
				trackInfoTitle.append(item.getTitle());
				trackInfoTitle.append(NEWLINE);
				trackInfoTitle.append(NEWLINE);
				trackInfoTitle.append(info.getSongTitle());
				radio.trackInfoTitle = trackInfoTitle.toString();
			}
			else
			{
				radio.trackInfoTitle = item.getTitle();
			}
			
			StringBuilder trackInfoShoutcast = new StringBuilder();
			// Status 0 reads as offline; any other value reads as online.
			if (info.getStatus() != 0)
			{
				trackInfoShoutcast.append(radio.getString(R.string.metadata_status_online));
			}
			else
			{
				trackInfoShoutcast.append(radio.getString(R.string.metadata_status_offline));
			}
			trackInfoShoutcast.append(NEWLINE);
			// Each later line formats one statistic through a string resource, joined with the
			// platform line separator.
			String message = radio.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners());
			trackInfoShoutcast.append(message);
			trackInfoShoutcast.append(NEWLINE);
			message = radio.getString(R.string.metadata_peak_listeners, info.getPeakListeners());
			trackInfoShoutcast.append(message);
			trackInfoShoutcast.append(NEWLINE);
			message = radio.getString(R.string.metadata_max_listeners, info.getMaxListeners());
			trackInfoShoutcast.append(message);
			trackInfoShoutcast.append(NEWLINE);
			message = radio.getString(R.string.metadata_bitrate, info.getBitrate());
			trackInfoShoutcast.append(message);
			radio.trackInfoShoutcast = trackInfoShoutcast.toString();
		}
		else
		{
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoImage = item.getImage();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.infoTask = null;
		
		radio.showDialog(2);
		
		Analytics.sendTrackerEvent("Radio", "Show Track Info", "7.html");
	}
}
