/*
 * Builds the track-info dialog from stream status info. It closes dialog 3 and resets the track
 * info, then composes the title and a multi-line status block from the StreamInfo. Artist, album
 * and year stay empty, and the image comes from the item. It then refreshes the views, marks the
 * dialog shown, clears the status, opens dialog 2 and logs an analytics event.
 */
package com.mivorio.dev315366.app311032;

final class RadioTrackInfoListener2 implements TrackInfoListener {

    final Radio48610 radio;
    final AudioItem item;

    RadioTrackInfoListener2(Radio48610 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(StreamInfo streamInfo) {
        radio.removeDialog(3);
        Radio48610.resetTrackInfo(radio);

        // Null, or the shared empty instance compared by reference, falls back to the item title
        // with no status block.
        if (streamInfo == null || streamInfo == StreamInfo.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            String lineSep = System.getProperty("line.separator");
            if (streamInfo.getSongTitle().length() > 0) {
                // A non-empty song title goes below the item title after a blank line: the station
                // title, two line separators, then the song.
                radio.trackInfoTitle = item.getTitle() + lineSep + lineSep + streamInfo.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // Five lines joined by the platform line separator: online or offline depending on
            // whether getStatus is nonzero, then current and unique listeners, peak, maximum and
            // bitrate, each formatted through its string resource.
            radio.trackInfoShoutcast = (streamInfo.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)) + lineSep +
                    radio.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()) + lineSep +
                    radio.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()) + lineSep +
                    radio.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()) + lineSep +
                    radio.getString(R.string.metadata_bitrate, streamInfo.getBitrate());
        }

        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoImage = item.getImage();

        Radio48610.updateTrackInfoViews(radio);

        radio.showingTrackInfo = true;
        Radio48610.clearTrackInfoStatus(radio);
        radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "7.html");
    }
}
