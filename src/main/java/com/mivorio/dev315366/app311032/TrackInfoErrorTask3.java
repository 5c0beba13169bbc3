package com.mivorio.dev315366.app311032;

/**
 * Fallback when metadata could not be read: shows the dialog with only the item's own title and
 * summary.
 */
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
		Radio48634.hideTrackInfoProgress(radio);
		// State is reset before the fields are filled here, unlike the metadata path, which resets
		// afterwards.
		Radio48634.resetTrackInfoState(radio);

		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoSummary = item.getSummary();

		Radio48634.updateTrackInfoViews(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	
		Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
