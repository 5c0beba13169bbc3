/*
 * Fills the Radio48628 track info fields from the metadata loaded for one audio item and shows
 * dialog 2 after removing dialog 3. It then records an analytics event.
 */
package com.mivorio.dev315366.app311032;

final class TrackInfoCallback7 implements MetadataListener
{
	final Radio48628 radio;
	final AudioItem item;

	TrackInfoCallback7(Radio48628 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onMetadataLoaded(MediaMetadata metadata)
	{
		radio.removeDialog(3);
		Radio48628.clearGettingTrackInfo(radio);

		radio.trackInfoTitle = item.getTitle();

		// Display track info
		if(metadata != null)
		{
			radio.trackInfoArtist = metadata.getArtist();
			radio.trackInfoAlbum = metadata.getAlbum();
			radio.trackInfoYear = metadata.getYear();
		}
		else
		{
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}

		// Stream status does not apply to file metadata, so that text is cleared.
		radio.trackInfoShoutcast = "";
		radio.trackInfoUrl = item.getUri();

		Radio48628.resetTrackInfoScroll(radio);
		radio.showingTrackInfo = true;
		Radio48628.clearInfoLoadTask(radio);
		radio.showDialog(2);

		Analytics.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
	}
}
