package com.mivorio.dev315366.app311032;

/**
 * Fills the track-info fields from metadata and replaces dialog 3 with dialog 2.
 */
final class TrackInfoLoadListener implements MetadataListener {

	final AudioItem track;
	final Radio48653 radio;

	TrackInfoLoadListener(Radio48653 radio48653, AudioItem audioitem) {
		radio = radio48653;
		track = audioitem;
	}

	@Override
	public final void onMetadataLoaded(MediaMetadata mediametadata) {
		// The loading dialog is removed before any field changes.
		radio.removeDialog(3);
		radio.trackInfoItem = null;
		radio.trackInfoTitle = track.getTitle();
		// Null metadata still shows the dialog, with empty artist, album and year.
		if (mediametadata != null) {
			radio.trackInfoArtist = mediametadata.getArtist();
			radio.trackInfoAlbum = mediametadata.getAlbum();
			radio.trackInfoYear = mediametadata.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		// Cleared so that stale stream status does not appear with file metadata.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = track.getDescription();
		// The scroll is reset and the task dropped before dialog 2 opens with this track's text.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoTask = null;
		radio.showDialog(2);
		// Tagged as a metadata result, while the asset failure path uses another label.
		Analytics.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
	}
}
