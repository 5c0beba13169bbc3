/*
 * Shows Radio48643's track-info dialog with only the track's title and image when the metadata
 * read has failed. It removes dialog 3, drops the pending item and task, blanks the other fields,
 * resets the scroll offset to 0, shows dialog 2 and logs an analytics event.
 */
package com.mivorio.dev315366.app311032;

final class TrackInfoErrorRunnable2
    implements Runnable
{

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        radio.pendingTask = null;
        radio.trackInfoTitle = track.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoImage = track.getImage();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    final Radio48643 radio;
    final AudioItem track;

    TrackInfoErrorRunnable2(Radio48643 radio48643, AudioItem audioitem)
    {
        radio = radio48643;
        track = audioitem;
    }
}
