/*
 * Receives loaded media metadata for one item, removes dialog 3 and nulls the pending item. It
 * fills the track-info fields, resets the scroll offset, marks them shown, nulls the task, opens
 * dialog 2 and logs an analytics event.
 */
package com.mivorio.dev315366.app311032;

final class TrackInfoListener2 implements MetadataListener
{
	final Radio48634 radio;
	final AudioItem item;

	TrackInfoListener2(Radio48634 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	public final void onMetadataLoaded(MediaMetadata metadata)
	{
		radio.removeDialog(3);
		radio.trackInfoItem = null;
	
		radio.trackInfoTitle = item.getTitle();
		// A null metadata result still opens the dialog, with artist, album and year blank.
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

		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoTask = null;
		radio.showDialog(2);
	
		Analytics.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
	}
}
