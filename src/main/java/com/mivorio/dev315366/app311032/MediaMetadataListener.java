/*
 * Copies loaded media metadata for one item into the Radio48619 screen's track-info fields, then
 * swaps dialog id 3 for dialog id 2 and logs an event. A null result leaves artist, album and year
 * empty. The stream details are always cleared, since this path carries none.
 */
package com.mivorio.dev315366.app311032;

final class MediaMetadataListener implements MetadataListener {
	final Radio48619 radio;
	final AudioItem item;

	MediaMetadataListener(Radio48619 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(MediaMetadata metadata) {
		this.radio.removeDialog(3);
		this.radio.trackInfoItem = null;
		this.radio.trackInfoTitle = this.item.getTitle();
		if(metadata != null) {
			this.radio.trackInfoArtist = metadata.getArtist();
			this.radio.trackInfoAlbum = metadata.getAlbum();
			this.radio.trackInfoYear = metadata.getYear();
		}
		else {
			this.radio.trackInfoArtist = "";
			this.radio.trackInfoAlbum = "";
			this.radio.trackInfoYear = "";
		}

		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoImage = this.item.getImage();
		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		// Clearing the task marks the lookup finished, so CancelTaskListener2 no longer acts on
		// it.
		this.radio.trackInfoTask = null;
		this.radio.showDialog(2);
		Analytics.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
	}
}
