/*
 * Runs when loading track info fails. It removes dialog 3 and clears the loading state, then still
 * shows dialog 2 with only the item's title and URI, every other field empty. Last it logs an
 * analytics event for the error.
 */
package com.mivorio.dev315366.app311032;

final class TrackInfoErrorTask2 implements Runnable
{
	final Radio48628 radio;
	final AudioItem item;

	TrackInfoErrorTask2(Radio48628 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void run()
	{
		radio.removeDialog(3);
		Radio48628.clearGettingTrackInfo(radio);
		Radio48628.clearInfoLoadTask(radio);

		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoUrl = item.getUri();

		Radio48628.resetTrackInfoScroll(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);

		Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
