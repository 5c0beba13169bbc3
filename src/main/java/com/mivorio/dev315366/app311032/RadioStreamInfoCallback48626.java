/*
 * Callback that turns stream info for an item into the track info dialog: it removes dialog 3,
 * builds the title and a multi-line status text, clears artist, album and year, shows dialog 2 and
 * logs an analytics event. A null StreamInfo, or the StreamInfo.empty() instance, falls back to
 * the item title alone with no status text.
 */
package com.mivorio.dev315366.app311032;

final class RadioStreamInfoCallback48626 implements TrackInfoListener {
    final Radio48626 radio;
    final AudioItem item;

    RadioStreamInfoCallback48626(Radio48626 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override public final void onTrackInfo(StreamInfo streamInfo) {
        this.radio.removeDialog(3);
        this.radio.pendingItem = null;
        // The empty case is compared by reference, so only the instance returned by
        // StreamInfo.empty() counts as empty.
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (streamInfo.getSongTitle().length() > 0) {
                // A blank line separates the item title from the current song; with no song title
                // only the item title is used.
                this.radio.trackInfoTitle = this.item.getTitle() + lineSeparator + lineSeparator + streamInfo.getSongTitle();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }
            StringBuilder sb = new StringBuilder();
            // Any nonzero status is shown as online, zero as offline.
            sb.append(streamInfo.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline));
            sb.append(lineSeparator);
            // The status text has five lines, joined by the platform line separator: status,
            // current with unique listeners, peak, maximum, and bitrate.
            sb.append(this.radio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners())}));
            sb.append(lineSeparator);
            sb.append(this.radio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(streamInfo.getPeakListeners())}));
            sb.append(lineSeparator);
            sb.append(this.radio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(streamInfo.getMaxListeners())}));
            sb.append(lineSeparator);
            sb.append(this.radio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(streamInfo.getBitrate())}));
            this.radio.trackInfoShoutcast = sb.toString();
        } else {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        }
        // Stream info has no artist, album or year, so these are blanked to keep an earlier item's
        // values out of the dialog.
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoImage = this.item.getImage();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        // Cleared before showDialog so the cancel handler finds no pending task to cancel.
        this.radio.infoTask = null;
        this.radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "7.html");
    }
}
