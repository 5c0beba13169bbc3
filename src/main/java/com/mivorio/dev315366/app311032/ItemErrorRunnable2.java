package com.mivorio.dev315366.app311032;

/**
 * Shows the track info dialog with only title and image when the asset could not be opened.
 */
final class ItemErrorRunnable2 implements Runnable {
	final Radio48649 radio;
	final AudioItem audioItem;

	ItemErrorRunnable2(Radio48649 radio, AudioItem audioItem) {
		this.radio = radio;
		this.audioItem = audioItem;
	}

	@Override
	public final void run() {
		this.radio.removeDialog(3);
		this.radio.pendingTrackInfoItem = null;
		this.radio.trackInfoLoader = null;
		this.radio.trackInfoTitle = this.audioItem.getTitle();
		// Tag and Shoutcast fields are blanked so no earlier track's details remain.
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoShoutcast = "";
		// Only the image comes from the item. No description is set on this path.
		this.radio.trackInfoImage = this.audioItem.getImage();
		// The scroll is reset so the dialog opens at the top.
		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);
		// The label marks the failure path in analytics, apart from a successful load.
		Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
