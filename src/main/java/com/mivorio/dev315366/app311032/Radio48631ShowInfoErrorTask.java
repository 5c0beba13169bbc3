/*
 * Fallback when track info fails: closes dialog 3, clears the pending load state, and opens dialog
 * 2 showing just the item's title and image.
 */
package com.mivorio.dev315366.app311032;

final class Radio48631ShowInfoErrorTask implements Runnable {

	final Radio48631 radio;
	final AudioItem item;

	Radio48631ShowInfoErrorTask(Radio48631 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		
		radio.removeDialog(3);
		
		radio.pendingTrackInfoItem = null;
		radio.infoLoadTask = null;
		
		// Every other field is blanked so values from an earlier track never show.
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

};
