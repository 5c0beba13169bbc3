/*
 * Handles a failed track-info lookup on a Radio48640: closes dialog 3, runs the reset and then the
 * prepare helpers, and shows dialog 2 with only the item's title and image.
 */
package com.mivorio.dev315366.app311032;

final class TrackInfoErrorTask implements Runnable {
	final Radio48640 radio;
	final AudioItem item;

	TrackInfoErrorTask(Radio48640 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Radio48640.resetTrackInfo(radio);
		Radio48640.prepareTrackInfo(radio);
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoImage = item.getImage();
		// The views are bound after every field is set, so they show the values just assigned.
		Radio48640.bindTrackInfoViews(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
