package com.mivorio.dev315366.app311032;

/**
 * Fills the track info from a file's tags and shows dialog 2 in place of the loading dialog.
 */
final class TrackInfoLoadCallback implements MetadataListener {

	final Radio48646 radio;
	final AudioItem track;

	TrackInfoLoadCallback(Radio48646 radio, AudioItem track) {
		this.radio = radio;
		this.track = track;
	}

	@Override
	public final void onMetadataLoaded(MediaMetadata metadata) {
		// The loading dialog is removed first, so it never sits behind dialog 2.
		radio.removeDialog(3);
		radio.trackInfoItem = null;
		radio.trackInfoTitle = track.getTitle();
		// Null metadata still opens the dialog, with the title and description only and empty
		// artist, album and year.
		if (metadata != null) {
			radio.trackInfoArtist = metadata.getArtist();
			radio.trackInfoAlbum = metadata.getAlbum();
			radio.trackInfoYear = metadata.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		// Cleared so that stream status text left over from an earlier track does not show up with
		// file metadata.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = track.getDescription();
		// The new text starts at the top, not where the previous track's info was scrolled.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		// The task is dropped, so nothing is left to cancel once dialog 3 is gone.
		radio.trackInfoTask = null;
		radio.showDialog(2);
		Analytics.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
	}
}
