/*
 * Builds the track info text from stream info and shows it. It closes dialog 3, clears
 * trackInfoItem and trackInfoTask, fills the fields and shows dialog 2. Artist, album and year are
 * always blank on this path.
 */
package com.mivorio.dev315366.app311032;

final class TrackInfoCallbackV32 implements TrackInfoListener {
    final Radio48634 radio;
    final AudioItem item;

    TrackInfoCallbackV32(Radio48634 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(StreamInfo streamInfo) {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        // The result is compared by reference with StreamInfo.empty(). Either that or null falls
        // back to the bare title and a blank trackInfoShoutcast.
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            String LS = System.getProperty("line.separator");

            if (streamInfo.getSongTitle().length() > 0) {
                // Example: title "Station" and song "Song" with a "\n" separator give
                // "Station\n\nSong", with a blank line between the two.
                radio.trackInfoTitle = item.getTitle() + LS + LS + streamInfo.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }

            // Six lines: online when getStatus() is non-zero and offline otherwise, then current
            // and unique listeners, peak listeners, maximum listeners and bitrate.
            radio.trackInfoShoutcast = (streamInfo.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)) + LS + radio.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()) + LS + radio.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()) + LS + radio.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()) + LS + radio.getString(R.string.metadata_bitrate, streamInfo.getBitrate());
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }

        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";

        radio.trackInfoDescription = item.getDescription();

        radio.trackInfoScrollY = 0;

        radio.showingTrackInfo = true;

        radio.trackInfoTask = null;
        radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "7.html");
    }
}
