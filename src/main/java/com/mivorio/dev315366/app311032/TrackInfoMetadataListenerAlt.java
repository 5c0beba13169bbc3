/*
 * Builds the track info shown in Radio48622's dialog 2 from an item and its stream info. The title
 * may gain the current song after a blank line, and trackInfoShoutcast holds a five-line status,
 * listener and bitrate summary. Artist, album and year stay blank, and the description comes from
 * the item. Dialog 3 is removed first, and the pending item and task are cleared.
 */
package com.mivorio.dev315366.app311032;

final class TrackInfoMetadataListenerAlt implements TrackInfoListener {
    final Radio48622 radio;
    final AudioItem item;

    TrackInfoMetadataListenerAlt(Radio48622 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(StreamInfo streamInfo) {
        this.radio.removeDialog(3);
        this.radio.trackInfoItem = null;
        // Reference comparison: only null or the shared StreamInfo.empty() instance falls back to
        // the plain item title with an empty summary.
        if (streamInfo == null || streamInfo == StreamInfo.empty()) {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        } else {
            String newLine = System.getProperty("line.separator");
            // For example, item "Station A" with song "Song B" gives "Station A", an empty line,
            // then "Song B". A zero-length song title keeps just "Station A".
            if (streamInfo.getSongTitle().length() > 0) {
                this.radio.trackInfoTitle = this.item.getTitle() + newLine + newLine + streamInfo.getSongTitle();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }
            StringBuilder details = new StringBuilder();
            // A status of 0 reads as offline and any other value as online. The current and unique
            // listener counts fill one format string, followed by peak, max and bitrate lines,
            // separated by the platform line separator with none at the end.
            details.append(streamInfo.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline)).append(newLine).append(this.radio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners())})).append(newLine).append(this.radio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(streamInfo.getPeakListeners())})).append(newLine).append(this.radio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(streamInfo.getMaxListeners())})).append(newLine).append(this.radio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(streamInfo.getBitrate())}));
            this.radio.trackInfoShoutcast = details.toString();
        }
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.trackInfoTask = null;
        this.radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "7.html");
    }
}
