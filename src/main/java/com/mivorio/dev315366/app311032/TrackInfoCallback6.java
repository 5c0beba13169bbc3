/*
 * Turns stream info for one item into Radio48627's track-info fields and shows dialog 2. With
 * non-empty info, the song title follows the item title after a blank line, and the status text
 * lists online state, listener counts and bitrate. Null or empty info leaves just the item title.
 * Artist, album and year are always blanked, the scroll resets to the top, and the pending item
 * and task are cleared.
 */
package com.mivorio.dev315366.app311032;

final class TrackInfoCallback6 implements TrackInfoListener {
	
	final Radio48627 radio;
	final AudioItem item;

	TrackInfoCallback6(Radio48627 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onTrackInfo(StreamInfo info) {    	
		// The dialog with id 3 is removed and the pending item cleared before the results are shown.
		radio.removeDialog(3);
		radio.trackInfoItem = null;
		
		// This is a reference check, so only the object returned by StreamInfo.empty() is treated
		// as empty.
		if (null != info && info != StreamInfo.empty()) {
			final String s = System.getProperty("line.separator");
			if(info.getSongTitle().length() > 0){
				 radio.trackInfoTitle = item.getTitle() + s + s + info.getSongTitle();
			}
			else {
				radio.trackInfoTitle = item.getTitle();
			}
			 // A status of 0 shows offline, and any other value shows online. The parts are joined
			 // with the platform line separator.
			 radio.trackInfoShoutcast = "" + (info.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)) + s + radio.getString(R.string.metadata_current_listeners, Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())) + s + radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())) + s + radio.getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())) + s + radio.getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate()));
		} else {
			 radio.trackInfoTitle = item.getTitle();
			 radio.trackInfoShoutcast = "";
		}
		 radio.trackInfoArtist = "";
		 radio.trackInfoAlbum = "";
		 radio.trackInfoYear = "";
		 radio.trackInfoImage = item.getImage();
		radio.trackInfoScrollY = 0;
		 radio.showingTrackInfo = true;
		radio.trackInfoTask = null;
		 radio.showDialog(2);
		Analytics.sendTrackerEvent("Radio", "Show Track Info", "7.html");
	}
	
}
