/*
 * Error path for one item's track-info lookup. It removes dialog 3 and nulls the item and task. It
 * fills only the title and description, leaves the other fields empty, then opens dialog 2 and
 * logs an analytics event.
 */
package com.mivorio.dev315366.app311032;

final class TrackInfoErrorTask3 implements Runnable
{
	final Radio48634 radio;
	final AudioItem item;
	
	TrackInfoErrorTask3(Radio48634 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	public final void run()
	{
		radio.removeDialog(3);
		radio.trackInfoItem = null;
		radio.trackInfoTask = null;

		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();

		// Zeroing trackInfoScrollY makes a later ScrollToPosition run scroll to the top.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	
		Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
