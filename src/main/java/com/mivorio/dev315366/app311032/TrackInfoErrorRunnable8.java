package com.mivorio.dev315366.app311032;

/**
 * Shows the track-info dialog with only the item's title and image when metadata reading failed.
 */
final class TrackInfoErrorRunnable8 implements Runnable {
	
	final Radio48627 radio;
	final AudioItem item;

	TrackInfoErrorRunnable8(Radio48627 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	public void run() {
		radio.removeDialog(3);
		Radio48627.resetTrackInfoTask(radio);
		// Unlike the other callbacks, the state is updated before the fields are filled.
		Radio48627.updateTrackInfoState(radio);
		 radio.trackInfoTitle = item.getTitle();
		 radio.trackInfoArtist = "";
		 radio.trackInfoAlbum = "";
		 radio.trackInfoYear = "";
		 radio.trackInfoShoutcast = "";
		 radio.trackInfoImageUrl = item.getImageUrl();
		Radio48627.loadTrackInfoFields(radio);
		 radio.showingTrackInfo = true;
		 radio.showDialog(2);
		Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");		        	
	}

}
