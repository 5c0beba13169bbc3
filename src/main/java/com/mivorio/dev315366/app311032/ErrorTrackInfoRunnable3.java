package com.mivorio.dev315366.app311032;

/**
 * Shows the track info dialog with the title and image only, used when reading the item's metadata
 * failed.
 */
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
		Radio48636.access$4200(radio);
		Radio48636.access$5000(radio);
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoImage = item.getImage();
		Radio48636.access$4600(radio);
		radio.showingTrackInfo = true;
		
		radio.showDialog(2);
		
		Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
