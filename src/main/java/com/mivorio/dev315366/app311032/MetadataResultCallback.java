/*
 * Fills Radio48627's track-info fields from the media metadata loaded for one item, then shows
 * dialog 2. The title always comes from the item. Artist, album and year come from the metadata,
 * or are blanked when it is null. The scroll position resets to the top, and the loading dialog,
 * pending item and task are cleared.
 */
package com.mivorio.dev315366.app311032;

final class MetadataResultCallback implements MetadataListener {
	
	final Radio48627 radio;
	final AudioItem item;

	/**
	 * @param radio A reference to the main Radio48627 activity.
	 * @param item The item we are operating on.
	 */
	MetadataResultCallback(Radio48627 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onMetadataLoaded(MediaMetadata info) {
		radio.removeDialog(3);
		radio.trackInfoItem = null;
		 radio.trackInfoTitle = item.getTitle();
		if (info != null) {
			 radio.trackInfoArtist = info.getArtist();
			 radio.trackInfoAlbum = info.getAlbum();
			 radio.trackInfoYear = info.getYear();
		}
		else { 
			 radio.trackInfoArtist = "";
			 radio.trackInfoAlbum = "";
			 radio.trackInfoYear = "";
		}
		 radio.trackInfoShoutcast = "";
		 radio.trackInfoImage = item.getImage();
		radio.trackInfoScrollY = 0;
		 radio.showingTrackInfo = true;
		radio.trackInfoTask = null;
		 radio.showDialog(2);
		Analytics.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");	   
	}

}
