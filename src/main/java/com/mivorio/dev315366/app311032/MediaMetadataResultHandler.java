/*
 * Callback for one AudioItem's loaded metadata. It closes dialog 3, fills the Radio48648 track
 * info fields, opens dialog 2 and logs an analytics event. Title and image always come from the
 * item; artist, album and year come from the metadata, or are empty strings when none arrived.
 */
package com.mivorio.dev315366.app311032;

final class MediaMetadataResultHandler implements MetadataListener {
	final Radio48648 radio;
	final AudioItem item;

	MediaMetadataResultHandler(Radio48648 radio, AudioItem audioItem) {
		this.radio = radio;
		this.item = audioItem;
	}

	@Override
	public final void onMetadataLoaded(MediaMetadata mediaMetadataInfo) {
		this.radio.removeDialog(3);
		this.radio.pendingTrackItem = null;
		this.radio.trackInfoTitle = this.item.getTitle();
		if (mediaMetadataInfo != null) {
			this.radio.trackInfoArtist = mediaMetadataInfo.getArtist();
			this.radio.trackInfoAlbum = mediaMetadataInfo.getAlbum();
			this.radio.trackInfoYear = mediaMetadataInfo.getYear();
		} else {
			this.radio.trackInfoArtist = "";
			this.radio.trackInfoAlbum = "";
			this.radio.trackInfoYear = "";
		}
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoImage = this.item.getImage();
		// The saved scroll offset starts again at the top for newly shown info.
		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		this.radio.trackInfoTask = null;
		this.radio.showDialog(2);
		Analytics.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
	}
}
