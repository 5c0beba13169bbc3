package com.mivorio.dev315366.app311032;

/**
 * Fills the track info from media metadata, then opens track info dialog 2.
 */
final class TrackMetadataCallbackV2 implements MetadataListener {
	private final AudioItem item;
	private final Radio48624 radio;

	TrackMetadataCallbackV2(Radio48624 r48624, AudioItem ai) {
		this.radio = r48624;
		item = ai;
	}

	@Override
	public final void onMetadataLoaded(MediaMetadata metadata) {
		// Close progress bar dialog 
		radio.removeDialog(3);
		
   		// Clear the pending item
		radio.trackInfoItem = null;

		radio.trackInfoTitle = item.getTitle();
		
		// Null metadata clears artist, album and year, so old values are not shown.
		if (metadata != null) {
			radio.trackInfoArtist = metadata.getArtist();
			radio.trackInfoAlbum = metadata.getAlbum();
			radio.trackInfoYear = metadata.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		
		// Media metadata has no stream details, so the stream text stays blank.
		radio.trackInfoShoutcast = "";
		
		// Load the album art (if any)
		radio.trackInfoImage = item.getImage();
		radio.trackInfoScrollY = 0;
 
		// Set a flag so that we know the dialog box is being displayed
		radio.showingTrackInfo = true;
		
		// Drop the finished loader
		radio.trackInfoLoader = null;
		
		// Create a dialog box with the info
		// After dismissing it reset the flag
		radio.showDialog(2);
		Analytics.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
	}
}
