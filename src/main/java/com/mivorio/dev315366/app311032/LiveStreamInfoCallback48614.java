package com.mivorio.dev315366.app311032;

/**
 * Builds track-info text from stream server status. The title gets the current song after a blank
 * line, for example "Station" followed by two line breaks and then "Song".
 */
final class LiveStreamInfoCallback48614 implements TrackInfoListener {

    final AudioItem track;
    final Radio48614 radio;

    LiveStreamInfoCallback48614(Radio48614 radio48614, AudioItem audioitem) {
        radio = radio48614;
        track = audioitem;
    }

    @Override
    public final void onTrackInfo(StreamInfo streaminfo) {
        // Closes the loading dialog 3 before dialog 2 opens with the result.
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        // The platform line separator, used both for the blank line after the title and between
        // status lines.
        String s = System.getProperty("line.separator");
        // Both null and the empty() sentinel mean no stream info, so the title alone is shown and
        // the status text is cleared.
        if (streaminfo != null && streaminfo != StreamInfo.empty()) {
            // An empty song title leaves only the station title, with no trailing blank line.
            if (streaminfo.getSongTitle().length() > 0)
                radio.trackInfoTitle = (new StringBuilder(String.valueOf(track.getTitle()))).append(s).append(s).append(streaminfo.getSongTitle()).toString();
            else
                radio.trackInfoTitle = track.getTitle();
            // Status 0 reads as offline and any other value as online. Listener counts, peak, max
            // and bitrate then follow, one per line.
            radio.trackInfoShoutcast = (new StringBuilder(String.valueOf(streaminfo.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline))))
                    .append(s)
                    .append(radio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(streaminfo.getCurrentListeners()), Integer.valueOf(streaminfo.getUniqueListeners())}))
                    .append(s)
                    .append(radio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(streaminfo.getPeakListeners())}))
                    .append(s)
                    .append(radio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(streaminfo.getMaxListeners())}))
                    .append(s)
                    .append(radio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(streaminfo.getBitrate())})).toString();
        } else {
            radio.trackInfoTitle = track.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // Streams carry no file tags, so artist, album and year are always empty here.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = track.getDescription();
        // Each new track info opens scrolled to the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // The task that fetched this info is done, so the reference is dropped.
        radio.trackInfoTask = null;
        radio.showDialog(2);
        // The label marks this as stream info, as opposed to file tags.
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "7.html");
    }
}
