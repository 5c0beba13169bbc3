/*
 * Fills the track info fields of Radio48636 from loaded media metadata and shows dialog 2. With
 * null metadata, artist, album and year become empty, while the title and image always come from
 * the item. Dialog 3 is removed first and the pending request fields are cleared.
 */
package com.mivorio.dev315366.app311032;

final class TrackMetadataListener
	implements MetadataListener
{
	final Radio48636 radio;
	final AudioItem item;
	
	TrackMetadataListener(Radio48636 arg1, AudioItem arg2)
	{
		this.radio = arg1;
		this.item = arg2;
	}
	
	@Override
	public void onMetadataLoaded(MediaMetadata info)
	{
		radio.removeDialog(3);
		radio.trackInfoItem = null;
		radio.trackInfoTitle = item.getTitle();
		if (info != null)
		{
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		}
		else
		{
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		
		radio.trackInfoShoutcast = "";
		radio.trackInfoImage = item.getImage();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		
		radio.trackInfoTask = null;
		
		radio.showDialog(2);
		
		Analytics.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
	}
}
