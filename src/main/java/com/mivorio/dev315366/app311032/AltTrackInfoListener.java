/*
 * Receives loaded media metadata for one item, removes dialog 3 and clears the pending item. It
 * fills the track-info fields from the item and the metadata, marks them shown, clears the task,
 * opens dialog 2 and logs an analytics event.
 */
package com.mivorio.dev315366.app311032;

final class AltTrackInfoListener implements MetadataListener
{
	final Radio48635 radio;
	final AudioItem item;

	AltTrackInfoListener(Radio48635 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	public final void onMetadataLoaded(MediaMetadata metadata)
	{
		radio.removeDialog(3);
		radio.clearPendingTrackItem();

		radio.trackInfoTitle = item.getTitle();
		// A null metadata result still opens the dialog, with artist, album and year blank and
		// only the item's title and description filled.
		if (metadata != null)
		{
			radio.trackInfoArtist = metadata.getArtist();
			radio.trackInfoAlbum = metadata.getAlbum();
			radio.trackInfoYear = metadata.getYear();
		} else
		{
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();

		radio.resetTrackInfoScroll();
		radio.showingTrackInfo = true;
		radio.clearTrackInfoTask();
		radio.showDialog(2);
	
		Analytics.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
	}
}
