/*
 * Shows basic track info for one AudioItem with no loaded metadata. It closes dialog 3, clears the
 * pending item and task, and takes only title and image from the item, blanking every other field.
 * It then resets the scroll, marks the info as showing, opens dialog 2 and logs an analytics
 * event.
 */
package com.mivorio.dev315366.app311032;

final class ShowErrorInfoRunnable implements Runnable {
	final Radio48648 radio;
	final AudioItem audioItem;

	ShowErrorInfoRunnable(Radio48648 radio, AudioItem audioItem) {
		this.radio = radio;
		this.audioItem = audioItem;
	}

	@Override
	public final void run() {
		this.radio.removeDialog(3);
		this.radio.pendingTrackItem = null;
		this.radio.trackInfoTask = null;
		this.radio.trackInfoTitle = this.audioItem.getTitle();
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoImage = this.audioItem.getImage();
		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);
		Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
