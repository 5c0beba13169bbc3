/*
 * Shows loaded media metadata for an item in the track-info dialog of a Radio48605 screen. It
 * removes dialog 3, clears the pending item, takes the title from the item and artist, album and
 * year from the metadata, and blanks the stream text. It then resets the scroll offset, marks the
 * dialog as showing, clears the loader and shows dialog 2 before logging the event.
 */
package com.mivorio.dev315366.app311032;

final class TrackInfoLoadedListener implements MetadataListener
{
    TrackInfoLoadedListener(final Radio48605 radio, final AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(final MediaMetadata metadata)
    {
        this.radio.removeDialog(3);

        this.radio.pendingTrackInfoItem = null;

        this.radio.trackTitle = this.item.getTitle();

        // Null metadata leaves artist, album and year blank, the same result as the fallback path.
        if (metadata != null)
        {
            this.radio.trackArtist = metadata.getArtist();
            this.radio.trackAlbum = metadata.getAlbum();
            this.radio.trackYear = metadata.getYear();
        }
        else
        {
            this.radio.trackArtist = "";
            this.radio.trackAlbum = "";
            this.radio.trackYear = "";
        }

        this.radio.trackShoutcast = "";
        this.radio.trackImage = this.item.getImage();

        this.radio.trackInfoScrollY = 0;

        this.radio.showingTrackInfo = true;

        this.radio.trackInfoLoader = null;
        this.radio.showDialog(2);

        Analytics.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
    }

    final Radio48605 radio;
    final AudioItem item;

}
