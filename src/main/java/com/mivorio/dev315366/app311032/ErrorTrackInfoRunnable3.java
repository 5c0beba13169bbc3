/*
 * Shows the track info dialog after fetching details failed: removes dialog 3, clears the pending
 * request and fills only the item's title and image before showing dialog 2 and logging an
 * analytics event.
 */
package com.mivorio.dev315366.app311032;

final class ErrorTrackInfoRunnable3
	implements Runnable
{
	final Radio48636 radio;
	final AudioItem item;
	
	ErrorTrackInfoRunnable3(Radio48636 arg1, AudioItem arg2)
	{
		this.radio = arg1;
		this.item = arg2;
	}
	
	@Override
	public void run()
	{
		radio.removeDialog(3);
		radio.trackInfoItem = null;
		radio.trackInfoTask = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoImage = item.getImage();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		
		radio.showDialog(2);
		
		Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
