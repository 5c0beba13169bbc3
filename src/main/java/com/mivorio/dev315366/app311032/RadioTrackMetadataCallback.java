/*
 * Fills a Radio48640's track-info fields from loaded media metadata after the static reset, binds
 * the views, runs the prepare helper and shows dialog 2. It runs whether or not metadata was
 * found.
 */
package com.mivorio.dev315366.app311032;

final class RadioTrackMetadataCallback implements MetadataListener {
	final Radio48640 radio;
	final AudioItem item;

	RadioTrackMetadataCallback(Radio48640 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(MediaMetadata metadata) {
		radio.removeDialog(3);
		Radio48640.resetTrackInfo(radio);

		radio.trackInfoTitle = item.getTitle();
		// Null metadata leaves artist, album and year as empty strings.
		if (metadata != null) {
			radio.trackInfoArtist = metadata.getArtist();
			radio.trackInfoAlbum = metadata.getAlbum();
			radio.trackInfoYear = metadata.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoImage = item.getImage();

		Radio48640.bindTrackInfoViews(radio);
		radio.showingTrackInfo = true;
		Radio48640.prepareTrackInfo(radio);
		radio.showDialog(2);
		Analytics.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
	}
}
