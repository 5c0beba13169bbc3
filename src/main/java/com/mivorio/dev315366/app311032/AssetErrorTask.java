/*
 * Shows track info built only from the item's title and image when its file cannot be opened. It
 * blanks artist, album, year and stream details, closes dialog id 3, opens dialog id 2 and logs an
 * analytics event.
 */
package com.mivorio.dev315366.app311032;

final class AssetErrorTask implements Runnable {
	final Radio48619 radio;
	final AudioItem item;

	AssetErrorTask(Radio48619 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	public final void run() {
		this.radio.removeDialog(3);
		this.radio.trackInfoItem = null;
		this.radio.trackInfoTask = null;
		this.radio.trackInfoTitle = this.item.getTitle();
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoImage = this.item.getImage();
		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);
		Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
