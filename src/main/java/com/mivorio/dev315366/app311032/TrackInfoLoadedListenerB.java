/*
 * Shows loaded media metadata for an item in the Radio48606 track-info dialog. It removes dialog 3
 * and ends the load, takes the title from the item and artist, album and year from the metadata,
 * and blanks the stream text. updateTrackInfo runs once all fields are set. The dialog is then
 * marked as showing, the loader is cleared, dialog 2 is shown and an analytics event is logged.
 */
package com.mivorio.dev315366.app311032;

final class TrackInfoLoadedListenerB implements MetadataListener
{
    TrackInfoLoadedListenerB(final Radio48606 radio, final AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(final MediaMetadata metadata)
    {
        this.radio.removeDialog(3);

        Radio48606.endTrackInfoLoad(this.radio);

        this.radio.trackInfoTitle = this.item.getTitle();

        // Null metadata leaves artist, album and year blank instead of failing.
        if (metadata != null)
        {
            this.radio.trackInfoArtist = metadata.getArtist();
            this.radio.trackInfoAlbum = metadata.getAlbum();
            this.radio.trackInfoYear = metadata.getYear();
        }
        else
        {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }

        this.radio.trackInfoShoutcast = "";
        this.radio.trackImage = this.item.getImage();

        Radio48606.updateTrackInfo(this.radio);

        this.radio.showingTrackInfo = true;

        Radio48606.clearTrackInfoLoader(this.radio);
        this.radio.showDialog(2);

        Analytics.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
    }

    final Radio48606 radio;
    final AudioItem item;

}
