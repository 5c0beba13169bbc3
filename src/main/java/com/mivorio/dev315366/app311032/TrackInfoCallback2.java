/*
 * Fills Radio48643's track-info fields once a track's media metadata loads, then opens dialog 2.
 * Title and image come from the track; artist, album and year come from the metadata, or are blank
 * when it is null. The stream text is cleared, the pending item and task are dropped and the
 * scroll offset is reset to 0.
 */
package com.mivorio.dev315366.app311032;

final class TrackInfoCallback2
    implements MetadataListener
{

    @Override
    public final void onMetadataLoaded(MediaMetadata mediametadata)
    {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        radio.trackInfoTitle = track.getTitle();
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
        radio.trackInfoImage = track.getImage();
        // The saved scroll offset starts at 0 for the new track.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingTask = null;
        radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
    }

    final Radio48643 radio;
    final AudioItem track;

    TrackInfoCallback2(Radio48643 radio48643, AudioItem audioitem)
    {
        radio = radio48643;
        track = audioitem;
    }
}
