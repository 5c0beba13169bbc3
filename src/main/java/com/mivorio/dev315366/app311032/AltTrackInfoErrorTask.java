/*
 * Error path for one item's track-info lookup. It removes dialog 3 and clears the pending item and
 * task. It fills the track-info fields with only the item's title and description, leaving artist,
 * album, year and the stream block empty. It then marks the info as shown, opens dialog 2 and logs
 * an analytics event.
 */
package com.mivorio.dev315366.app311032;

final class AltTrackInfoErrorTask implements Runnable
{
	final Radio48635 radio;
	final AudioItem item;

	AltTrackInfoErrorTask(Radio48635 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	public final void run()
	{
		radio.removeDialog(3);
		radio.clearPendingTrackItem();
		radio.clearTrackInfoTask();

		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();

		radio.resetTrackInfoScroll();
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	
		Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
