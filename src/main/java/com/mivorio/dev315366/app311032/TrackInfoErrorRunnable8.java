/*
 * After a lookup fails, shows the track-info dialog with only the item's title and image. Every
 * other field is blanked, the scroll is reset, and the analytics label records the error path.
 */
package com.mivorio.dev315366.app311032;

final class TrackInfoErrorRunnable8 implements Runnable {
	
	final Radio48627 radio;
	final AudioItem item;

	TrackInfoErrorRunnable8(Radio48627 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	public void run() {
		radio.removeDialog(3);
		radio.trackInfoItem = null;
		// Unlike the other callbacks, the task is cleared before the fields are filled.
		radio.trackInfoTask = null;
		 radio.trackInfoTitle = item.getTitle();
		 radio.trackInfoArtist = "";
		 radio.trackInfoAlbum = "";
		 radio.trackInfoYear = "";
		 radio.trackInfoShoutcast = "";
		 radio.trackInfoImage = item.getImage();
		radio.trackInfoScrollY = 0;
		 radio.showingTrackInfo = true;
		 radio.showDialog(2);
		Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");		        	
	}

}
