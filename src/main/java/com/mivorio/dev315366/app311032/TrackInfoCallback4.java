package com.mivorio.dev315366.app311032;

/**
 * Fills the track info dialog from a file's media metadata.
 */
final class TrackInfoCallback4 implements MetadataListener {
	final Radio48649 radio;
	final AudioItem item;

	TrackInfoCallback4(Radio48649 radio, AudioItem audioItem) {
		this.radio = radio;
		this.item = audioItem;
	}

	@Override
	public final void onMetadataLoaded(MediaMetadata metadata) {
		// Dialog 3 goes before dialog 2 opens, so the two never overlap.
		this.radio.removeDialog(3);
		this.radio.pendingTrackInfoItem = null;
		this.radio.trackInfoTitle = this.item.getTitle();
		// Without metadata, artist, album and year are shown blank and only the title remains.
		if (metadata != null) {
			this.radio.trackInfoArtist = metadata.getArtist();
			this.radio.trackInfoAlbum = metadata.getAlbum();
			this.radio.trackInfoYear = metadata.getYear();
		} else {
			this.radio.trackInfoArtist = "";
			this.radio.trackInfoAlbum = "";
			this.radio.trackInfoYear = "";
		}
		// File metadata has no stream status, so that section is cleared.
		this.radio.trackInfoShoutcast = "";
		// This screen shows the item's image here and sets no description.
		this.radio.trackInfoImage = this.item.getImage();
		// The new text starts scrolled to the top.
		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		// The loader is dropped once its result has arrived.
		this.radio.trackInfoLoader = null;
		this.radio.showDialog(2);
		Analytics.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
	}
}
