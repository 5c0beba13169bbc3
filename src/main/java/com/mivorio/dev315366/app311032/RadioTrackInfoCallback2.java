/*
 * Builds Radio48651's track-info dialog from stream status. It removes dialog 3, fills the title
 * and a multi-line status text, and blanks artist, album and year. It then sets showingTrackInfo
 * and shows dialog 2.
 */
package com.mivorio.dev315366.app311032;

final class RadioTrackInfoCallback2 implements TrackInfoListener {
    final Radio48651 radio;
    final AudioItem item;

    RadioTrackInfoCallback2(Radio48651 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(StreamInfo si) {
        radio.removeDialog(3);
        Radio48651.clearPendingTrackItem(radio);
        // The empty sentinel is compared by identity. Either it or null leaves just the item title
        // and no status text.
        if (si != null && si != StreamInfo.empty()) {
            String sep = System.getProperty("line.separator");
            if (si.getSongTitle().length() > 0) {
                // Example: item title "Jazz FM" and song "Blue Train" give "Jazz FM", a blank
                // line, then "Blue Train".
                radio.trackInfoTitle = item.getTitle() + sep + sep + si.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // Status 0 reads as offline and any other value as online. Current and unique
            // listeners, peak, maximum and bitrate follow, each on its own line.
            radio.trackInfoShoutcast = ((si.getStatus() == 0) ? radio.getString(R.string.metadata_status_offline)
                    : radio.getString(R.string.metadata_status_online))
                    + sep
                    + radio.getString(R.string.metadata_current_listeners,
                            si.getCurrentListeners(), si.getUniqueListeners()) + sep
                    + radio.getString(R.string.metadata_peak_listeners, si.getPeakListeners()) + sep
                    + radio.getString(R.string.metadata_max_listeners, si.getMaxListeners()) + sep
                    + radio.getString(R.string.metadata_bitrate, si.getBitrate());
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoImage = item.getImage();
        Radio48651.resetTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        Radio48651.clearTrackInfoTask(radio);
        radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "7.html");
    }
}
