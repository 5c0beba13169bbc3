/*
 * Turns stream status for an item into Radio48652's track-info dialog, writing the fields
 * directly. After removing dialog 3 it clears trackInfoItem and trackInfoLoader, resets the scroll
 * offset to 0, sets showingTrackInfo and shows dialog 2.
 */
package com.mivorio.dev315366.app311032;

final class RadioTrackInfoCallbackAlt implements TrackInfoListener {
    final Radio48652 radio;
    final AudioItem item;

    RadioTrackInfoCallbackAlt(Radio48652 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(StreamInfo si) {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        // Null, or the identical empty sentinel, yields only the item title and an empty status
        // text.
        if (si != null && si != StreamInfo.empty()) {
            String sep = System.getProperty("line.separator");
            if (si.getSongTitle().length() > 0) {
                // Example: "Jazz FM" plus the song "Blue Train" becomes two lines separated by a
                // blank one.
                radio.trackInfoTitle = item.getTitle() + sep + sep + si.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // The text has five lines: status (0 is offline, anything else online), current and
            // unique listeners, peak, maximum and bitrate.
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
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoLoader = null;
        radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "7.html");
    }
}
