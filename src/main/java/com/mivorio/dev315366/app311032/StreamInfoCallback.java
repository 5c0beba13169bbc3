package com.mivorio.dev315366.app311032;

/**
 * Builds track-info text from stream server status. The title gets the current song after a blank
 * line, for example "Station" followed by two line breaks and then "Song".
 */
final class StreamInfoCallback implements TrackInfoListener {
    final Radio48613 radio;
    final AudioItem track;

    StreamInfoCallback(Radio48613 radio, AudioItem track) {
        this.radio = radio;
        this.track = track;
    }

    @Override
    public final void onTrackInfo(StreamInfo info) {
        // The loading dialog is removed before any field changes, so it never stays behind dialog
        // 2.
        radio.removeDialog(3);
        Radio48613.clearPendingTrackItem(radio);
        // Two of these in a row make the blank line between the station title and the song.
        String s = System.getProperty("line.separator");
        // Both null and the empty() sentinel mean no stream info, so the title alone is shown.
        if (info != null && info != StreamInfo.empty()) {
            if (info.getSongTitle().length() > 0) {
                radio.trackInfoTitle = track.getTitle() + s + s + info.getSongTitle();
            } else {
                radio.trackInfoTitle = track.getTitle();
            }
            // Status 0 reads as offline and any other value as online.
            radio.trackInfoShoutcast = (info.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline))
                    + s + radio.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners())
                    + s + radio.getString(R.string.metadata_peak_listeners, info.getPeakListeners())
                    + s + radio.getString(R.string.metadata_max_listeners, info.getMaxListeners())
                    + s + radio.getString(R.string.metadata_bitrate, info.getBitrate());
        } else {
            radio.trackInfoTitle = track.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // Streams carry no file tags, so artist, album and year are always empty here.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = track.getDescription();
        Radio48613.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        // The task is let go once its result is in, so dialog 3's cancel has nothing left to stop.
        Radio48613.clearTrackInfoTask(radio);
        // Every trackInfo field is set above, blanks included, so nothing from an earlier track
        // reaches dialog 2.
        radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "7.html");
    }
}
