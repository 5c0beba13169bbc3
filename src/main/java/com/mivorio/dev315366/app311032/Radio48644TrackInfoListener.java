/*
 * Turns stream info for an item into the track-info dialog of a Radio48644. It removes dialog 3,
 * clears the loading state, and builds the title and a multi-line status text from the StreamInfo.
 * It blanks artist, album and year, copies the item description, marks the dialog as showing,
 * shows dialog 2 and logs an analytics event.
 */
package com.mivorio.dev315366.app311032;

final class Radio48644TrackInfoListener implements TrackInfoListener {
    final Radio48644 radio;
    final AudioItem item;

    Radio48644TrackInfoListener(Radio48644 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(StreamInfo streamInfo) {
        this.radio.removeDialog(3);
        Radio48644.clearLoadingState(this.radio);
        // A null result, or the very StreamInfo.empty() instance (compared by reference), gives
        // just the item title and no status text.
        if (streamInfo == null || streamInfo == StreamInfo.empty()) {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        } else {
            String lineSeparator = System.getProperty("line.separator");
            // For example, a title of Jazz FM with a song Blue becomes Jazz FM, a blank line, then
            // Blue; an empty song title leaves the item title alone.
            if (streamInfo.getSongTitle().length() > 0) {
                this.radio.trackInfoTitle = (this.item.getTitle() + lineSeparator + lineSeparator) + streamInfo.getSongTitle();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }
            // The status text has five lines joined by the platform separator: online when the
            // status is nonzero and offline otherwise, then current with unique listeners, peak,
            // maximum, and bitrate.
            this.radio.trackInfoShoutcast = ((((((((streamInfo.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline)) + lineSeparator) + this.radio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners())})) + lineSeparator) + this.radio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(streamInfo.getPeakListeners())})) + lineSeparator) + this.radio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(streamInfo.getMaxListeners())})) + lineSeparator) + this.radio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(streamInfo.getBitrate())});
        }
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoExtra = this.item.getDescription();
        Radio48644.updateTrackInfoFields(this.radio);
        this.radio.showingTrackInfo = true;
        Radio48644.prepareTrackInfoDialog(this.radio);
        this.radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "7.html");
    }
}
