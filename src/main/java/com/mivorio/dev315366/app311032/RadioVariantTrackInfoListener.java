/*
 * Fills the track-info fields on the Radio48611 screen from stream status info. It closes dialog 3
 * and drops the pending item, then builds the title and a multi-line status block from the
 * StreamInfo. Other text fields stay empty and the image comes from the item. It resets the scroll
 * offset, marks the dialog shown, drops the load task, opens dialog 2 and logs an analytics event.
 */
package com.mivorio.dev315366.app311032;

final class RadioVariantTrackInfoListener implements TrackInfoListener {

    final Radio48611 radio;
    final AudioItem item;

    RadioVariantTrackInfoListener(Radio48611 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(StreamInfo streamInfo) {
        radio.removeDialog(3);
        radio.pendingItem = null;

        // Null, or the shared empty instance compared by reference, leaves only the item title and
        // a blank status block.
        if (streamInfo == null || streamInfo == StreamInfo.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            String lineSep = System.getProperty("line.separator");
            if (streamInfo.getSongTitle().length() > 0) {
                // The song title, when present, follows the item title after one blank line.
                radio.trackInfoTitle = item.getTitle() + lineSep + lineSep + streamInfo.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // Five lines: online when getStatus is nonzero and offline otherwise, then listener
            // counts, peak, maximum and bitrate, each formatted through its string resource.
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

        // A fresh result starts scrolled to the top instead of keeping the offset from the
        // previous dialog.
        radio.trackInfoScrollY = 0;

        radio.showingTrackInfo = true;
        radio.infoLoadTask = null;
        radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "7.html");
    }
}
