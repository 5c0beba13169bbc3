/*
 * Fallback when track info fails: closes dialog 3, clears the pending load state, and opens dialog
 * 2 showing just the item's title and image.
 */
package com.mivorio.dev315366.app311032;

final class Radio48632ShowInfoErrorTask implements Runnable {

	final Radio48632 radio;
	final AudioItem item;

	Radio48632ShowInfoErrorTask(Radio48632 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		
		radio.removeDialog(3);
		
		Radio48632.clearPendingTrackItem(radio);
		Radio48632.clearTrackInfoTask(radio);
		
		// Every other field is blanked so values from an earlier track never show.
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoImage = item.getImage();
		
		Radio48632.resetTrackInfoScroll(radio);
		
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
		
	}

};
