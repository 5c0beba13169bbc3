package com.mivorio.dev315366.app311032;

/**
 * Fallback used when the asset cannot be opened; shows the title only.
 */
final class TrackInfoFailedRunnable implements Runnable
{
    TrackInfoFailedRunnable(final Radio48654 radio, final AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    public final void run()
    {
        // Replaces the loading dialog the same way a successful read would.
        this.radio.removeDialog(3);

        this.radio.trackInfoItem = null;

        this.radio.trackInfoLoader = null;

        this.radio.infoTitle = this.item.getTitle();
        // Every other text field is blanked so values from an earlier track are not shown.
        this.radio.infoArtist = "";
        this.radio.infoAlbum = "";
        this.radio.infoYear = "";
        this.radio.infoShoutcast = "";

        // The new text starts scrolled to the top.
        this.radio.scrollY = 0;

        this.radio.showingTrackInfo = true;

        this.radio.showDialog(2);

        // This label keeps the failure apart from "MediaMetadata" results in the tracker.
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    final Radio48654 radio;
    final AudioItem item;

}
