/*
 * Handles loaded metadata for one AudioItem: closes dialog 3, fills Radio48632's trackInfo fields
 * from the data and the item using its static helpers, opens dialog 2 and logs analytics.
 */
package com.mivorio.dev315366.app311032;

final class Radio48632MetadataCallback implements MetadataListener {

	final Radio48632 radio;
	final AudioItem item;

	Radio48632MetadataCallback(Radio48632 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(MediaMetadata data) {
		
		radio.removeDialog(3);
		
		Radio48632.clearPendingTrackItem(radio);
		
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
		
		// Shoutcast text is always empty for this metadata source.
		radio.trackInfoShoutcast = "";
		radio.trackInfoImage = item.getImage();
		
		Radio48632.resetTrackInfoScroll(radio);
		
		radio.showingTrackInfo = true;
		
		Radio48632.clearTrackInfoTask(radio);
		
		radio.showDialog(2);
		Analytics.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
		
	}

};
