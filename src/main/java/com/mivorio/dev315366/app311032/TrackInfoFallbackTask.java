/*
 * Shows the track-info dialog with only the item's title and image when metadata could not be
 * read. It removes dialog 3, clears the pending item and loader, blanks artist, album, year and
 * stream text, and resets the scroll offset. It then shows dialog 2 and logs an analytics event.
 */
package com.mivorio.dev315366.app311032;

final class TrackInfoFallbackTask implements Runnable
{
    TrackInfoFallbackTask(final Radio48605 radio, final AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    public final void run()
    {
        this.radio.removeDialog(3);

        this.radio.pendingTrackInfoItem = null;

        this.radio.trackInfoLoader = null;

        this.radio.trackTitle = this.item.getTitle();
        this.radio.trackArtist = "";
        this.radio.trackAlbum = "";
        this.radio.trackYear = "";
        this.radio.trackShoutcast = "";
        this.radio.trackImage = this.item.getImage();

        // Zero makes ScrollToPositionRunnable2 scroll the new dialog back to the top.
        this.radio.trackInfoScrollY = 0;

        this.radio.showingTrackInfo = true;

        this.radio.showDialog(2);

        Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    final Radio48605 radio;
    final AudioItem item;

}
