/*
 * Receives stream information for one track, fills the track-info fields on Radio48628, and then
 * shows dialog 2. With non-empty info, the song title is appended to the item title after a blank
 * line, and a multi-line status text reports online state, listener counts and bitrate. With null
 * or empty info, only the item title is kept. Dialog 3 is removed and the pending-request state is
 * cleared through static helpers before the result dialog is shown.
 */
package com.mivorio.dev315366.app311032;

/**
 * This callback is responsible for populating the trackInfo
 */
final class AltTrackInfoCallback implements TrackInfoListener {
	
	final Radio48628 radio;
	final AudioItem item;
	
	AltTrackInfoCallback(Radio48628 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	public void onTrackInfo(StreamInfo info) {    	
		radio.removeDialog(3);
		Radio48628.clearGettingTrackInfo(radio);
		
		// This is a reference comparison, so only the exact object returned by StreamInfo.empty()
		// counts as empty.
		if (null != info && info != StreamInfo.empty()) {
			final String s = System.getProperty("line.separator");
			if(info.getSongTitle().length() > 0){
				radio.trackInfoTitle = item.getTitle() + s + s + info.getSongTitle();
			}
			else {
				radio.trackInfoTitle = item.getTitle();
			}
			// Each part is a localized string joined with the platform line separator. A status of
			// 0 reads as offline, and any other value reads as online.
			radio.trackInfoShoutcast = "" + (info.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : 
				radio.getString(R.string.metadata_status_offline)) + s + 
				radio.getString(R.string.metadata_current_listeners, 
						Integer.valueOf(info.getCurrentListeners()),
						Integer.valueOf(info.getUniqueListeners())) + s + 
				radio.getString(R.string.metadata_peak_listeners, 
						Integer.valueOf(info.getPeakListeners())) + s + 
				radio.getString(R.string.metadata_max_listeners, 
						Integer.valueOf(info.getMaxListeners())) + s + 
				radio.getString(R.string.metadata_bitrate, 
						Integer.valueOf(info.getBitrate()));
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		// Artist, album and year are blanked on both paths.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoImage = item.getImage();
		Radio48628.resetTrackInfoScroll(radio);
		radio.showingTrackInfo = true;
		Radio48628.clearInfoLoadTask(radio);
		radio.showDialog(2);
		Analytics.sendTrackerEvent("Radio", "Show Track Info", "7.html");
	}
}
