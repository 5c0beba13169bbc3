package com.mivorio.dev315366.app311032;

/**
 * Fills the track info fields from loaded metadata, then shows dialog 2.
 */
final class Radio48654TrackMetadataListener implements MetadataListener
{
    Radio48654TrackMetadataListener(final Radio48654 radio, final AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(final MediaMetadata metadata)
    {
        // The loading dialog is dismissed first so it never overlaps the info dialog.
        this.radio.removeDialog(3);

        this.radio.trackInfoItem = null;

        // The title always comes from the item, never from the metadata.
        this.radio.infoTitle = this.item.getTitle();

        // A null metadata result still shows the dialog, with blank artist, album and year.
        if (metadata != null)
        {
            this.radio.infoArtist = metadata.getArtist();
            this.radio.infoAlbum = metadata.getAlbum();
            this.radio.infoYear = metadata.getYear();
        }
        else
        {
            this.radio.infoArtist = "";
            this.radio.infoAlbum = "";
            this.radio.infoYear = "";
        }

        // Metadata has no stream status, so that text is cleared; infoDescription is left as it
        // was.
        this.radio.infoShoutcast = "";

        // The dialog opens at the top.
        this.radio.scrollY = 0;

        this.radio.showingTrackInfo = true;

        // The loader is cleared only after the fields are set and before the dialog opens.
        this.radio.trackInfoLoader = null;
        this.radio.showDialog(2);

        // The label marks the metadata path, apart from the stats page path.
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
    }

    final Radio48654 radio;
    final AudioItem item;

}
