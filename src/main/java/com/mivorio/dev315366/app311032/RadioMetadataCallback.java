/*
 * Shows loaded metadata for one item: dialog 3 is removed, the title comes from the item and
 * artist, album and year from the metadata, then dialog 2 is shown and a metadata event logged.
 * trackInfoTask is cleared only after the fields are set, after which RadioLoadCancelListener
 * finds no pending task.
 */
package com.mivorio.dev315366.app311032;

final class RadioMetadataCallback
    implements MetadataListener
{

    RadioMetadataCallback(Radio48608 radio48608, AudioItem audioitem)
    {
        radio = radio48608;
        item = audioitem;
    }

    @Override
    public final void onMetadataLoaded(MediaMetadata mediametadata)
    {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result gives empty strings, so the previous track's artist, album and year never
        // carry over.
        if(mediametadata != null)
        {
            radio.trackInfoArtist = mediametadata.getArtist();
            radio.trackInfoAlbum = mediametadata.getAlbum();
            radio.trackInfoYear = mediametadata.getYear();
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Makes the next RadioScrollToBottomRunnable start at the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
    }

    final Radio48608 radio;
    final AudioItem item;
}
