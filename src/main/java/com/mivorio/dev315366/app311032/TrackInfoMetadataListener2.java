/*
 * Turns stream info for one item into track info fields and shows dialog 2. The title gains the
 * current song title, and trackInfoShoutcast gets a five-line summary of status, listener counts
 * and bitrate. Artist, album and year are always blank, and the description comes from the item.
 * Dialog 3 is removed first, and the pending item and task are cleared.
 */
package com.mivorio.dev315366.app311032;

final class TrackInfoMetadataListener2 implements TrackInfoListener {
    final Radio48621 radio;
    final AudioItem item;

    TrackInfoMetadataListener2(Radio48621 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(StreamInfo streamInfo) {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        // The == test compares references, so only null or the exact instance returned by
        // StreamInfo.empty() takes this branch and yields just the item title.
        if (streamInfo == null || streamInfo == StreamInfo.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            String newLine = System.getProperty("line.separator");
            // With item title "Station A", song "Song B" and a separator of "\n", the title
            // becomes "Station A\n\nSong B". An empty song title leaves "Station A".
            if (streamInfo.getSongTitle().length() > 0) {
                radio.trackInfoTitle = this.item.getTitle() + newLine + newLine + streamInfo.getSongTitle();
            } else {
                radio.trackInfoTitle = this.item.getTitle();
            }
            StringBuilder details = new StringBuilder();
            // Any non-zero status reads as online. Current and unique listeners share one line,
            // followed by peak, max and bitrate lines, joined by the separator with no trailing
            // one.
            details.append(streamInfo.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)).append(newLine).append(radio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners())})).append(newLine).append(radio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(streamInfo.getPeakListeners())})).append(newLine).append(radio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(streamInfo.getMaxListeners())})).append(newLine).append(radio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(streamInfo.getBitrate())}));
            radio.trackInfoShoutcast = details.toString();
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
