/*
 * Builds the track-info dialog of a Radio48645 from stream info for one item. After removing
 * dialog 3 and clearing the loading state, it forms the title and a multi-line status text from
 * the StreamInfo. It then blanks artist, album and year, copies the description, flags the dialog
 * as showing, shows dialog 2 and sends an analytics event.
 */
package com.mivorio.dev315366.app311032;

final class Radio48645TrackInfoListener implements TrackInfoListener {
    final Radio48645 radio;
    final AudioItem item;

    Radio48645TrackInfoListener(Radio48645 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(StreamInfo streamInfo) {
        this.radio.removeDialog(3);
        Radio48645.clearLoadingState(this.radio);
        // Null, or the exact StreamInfo.empty() object (a reference check), yields only the item
        // title and an empty status text.
        if (streamInfo == null || streamInfo == StreamInfo.empty()) {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        } else {
            String lineSeparator = System.getProperty("line.separator");
            // For example, an item titled Rock One with song Track gives Rock One, an empty line,
            // then Track; without a song title only the item title is kept.
            if (streamInfo.getSongTitle().length() > 0) {
                this.radio.trackInfoTitle = (this.item.getTitle() + lineSeparator + lineSeparator) + streamInfo.getSongTitle();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }
            // Five separator-joined lines: online for a nonzero status and offline otherwise, then
            // current and unique listeners, peak listeners, maximum listeners, and bitrate.
            this.radio.trackInfoShoutcast = ((((((((streamInfo.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline)) + lineSeparator) + this.radio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners())})) + lineSeparator) + this.radio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(streamInfo.getPeakListeners())})) + lineSeparator) + this.radio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(streamInfo.getMaxListeners())})) + lineSeparator) + this.radio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(streamInfo.getBitrate())});
        }
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoExtra = this.item.getDescription();
        Radio48645.updateTrackInfoFields(this.radio);
        this.radio.showingTrackInfo = true;
        Radio48645.prepareTrackInfoDialog(this.radio);
        this.radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "7.html");
    }
}
