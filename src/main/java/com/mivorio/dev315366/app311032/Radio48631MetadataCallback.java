/*
 * Handles loaded metadata for one AudioItem: fills Radio48631's trackInfo fields from the data and
 * the item, closes dialog 3, opens dialog 2 and logs an analytics event.
 */
package com.mivorio.dev315366.app311032;

final class Radio48631MetadataCallback implements MetadataListener {

	final Radio48631 radio;
	final AudioItem item;

	Radio48631MetadataCallback(Radio48631 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(MediaMetadata data) {
		
		radio.removeDialog(3);
		
		radio.pendingTrackInfoItem = null;
		
		radio.trackInfoTitle = item.getTitle();
		
		// Null data still opens the dialog, with artist, album and year blank.
		if(data != null) {
			radio.trackInfoArtist = data.getArtist();
			radio.trackInfoAlbum = data.getAlbum();
			radio.trackInfoYear = data.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		
		radio.trackInfoShoutcast = "";
		radio.trackInfoImage = item.getImage();
		
		// Zero scroll makes the info open at its top, since the scroll task restores
		// trackInfoScrollY.
		radio.trackInfoScrollY = 0;
		
		radio.showingTrackInfo = true;
		
		radio.infoLoadTask = null;
		
		radio.showDialog(2);
		Analytics.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
		
	}

};
