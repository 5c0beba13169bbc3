/*
 * Turns a stream info result into Radio48638's track info fields, then shows dialog 2 and logs an
 * analytics event. A null or empty result leaves just the item title and an empty status block.
 * Otherwise the song title, when it is not empty, is appended to the title, and a five-line status
 * block is built from localized format strings. Artist, album and year are cleared in every case,
 * and the image comes from the item.
 */
package com.mivorio.dev315366.app311032;

final class TrackInfoMetadataCallback implements TrackInfoListener {
    final Radio48638 radio;
    final AudioItem item;

    TrackInfoMetadataCallback(final Radio48638 radio, final AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final StreamInfo streamInfo) {
        this.radio.removeDialog(3);
        this.radio.pendingTrackInfoItem = null;
        // The empty check compares against the StreamInfo.empty() object itself.
        if ((streamInfo == null) || (streamInfo == StreamInfo.empty())) {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        }
        else {
            // The platform line separator joins the parts. For example, title Station A with song
            // Song B on a system using a newline gives Station A, a blank line, then Song B.
            final String property = System.getProperty("line.separator");
            if (streamInfo.getSongTitle().length() > 0) {
                this.radio.trackInfoTitle = this.item.getTitle() + property + property + streamInfo.getSongTitle();
            }
            else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }
            String status;
            // Any nonzero status counts as online.
            if (streamInfo.getStatus() != 0) {
                status = this.radio.getString(R.string.metadata_status_online);
            }
            else {
                status = this.radio.getString(R.string.metadata_status_offline);
            }
            // The five lines are status, current and unique listeners together, peak, maximum and
            // bitrate, each filled by a format resource.
            this.radio.trackInfoShoutcast = status + property
                    + this.radio.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()) + property
                    + this.radio.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()) + property
                    + this.radio.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()) + property
                    + this.radio.getString(R.string.metadata_bitrate, streamInfo.getBitrate());
        }
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoImage = this.item.getImage();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.trackInfoTask = null;
        this.radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "7.html");
    }
}
