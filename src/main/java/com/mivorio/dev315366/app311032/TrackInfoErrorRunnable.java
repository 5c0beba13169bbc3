/*
 * Shows Radio48642's track-info dialog with only the track's title and image when the metadata
 * read has failed. It removes dialog 3, resets and prepares the track-info state, blanks the other
 * fields, binds the views, shows dialog 2 and logs an analytics event.
 */
package com.mivorio.dev315366.app311032;

final class TrackInfoErrorRunnable
    implements Runnable
{

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Radio48642.resetTrackInfo(radio);
        Radio48642.prepareTrackInfo(radio);
        radio.trackInfoTitle = track.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoImage = track.getImage();
        Radio48642.bindTrackInfoViews(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    final Radio48642 radio;
    final AudioItem track;

    TrackInfoErrorRunnable(Radio48642 radio48642, AudioItem audioitem)
    {
        radio = radio48642;
        track = audioitem;
    }
}
