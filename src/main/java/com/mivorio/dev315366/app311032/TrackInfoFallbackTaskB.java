/*
 * Handles a failed metadata read on a Radio48606 screen. It removes dialog 3, then ends the load
 * and clears the loader through the screen's helpers. Only the item's title and image are kept,
 * and the other fields are left blank. updateTrackInfo runs on those fields before dialog 2 is
 * shown and an analytics event is logged.
 */
package com.mivorio.dev315366.app311032;

final class TrackInfoFallbackTaskB implements Runnable
{
    TrackInfoFallbackTaskB(final Radio48606 radio, final AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    public final void run()
    {
        this.radio.removeDialog(3);

        Radio48606.endTrackInfoLoad(this.radio);

        Radio48606.clearTrackInfoLoader(this.radio);

        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackImage = this.item.getImage();

        Radio48606.updateTrackInfo(this.radio);

        this.radio.showingTrackInfo = true;

        this.radio.showDialog(2);

        Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    final Radio48606 radio;
    final AudioItem item;

}
