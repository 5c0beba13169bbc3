package com.mivorio.dev315366.app311032;

/**
 * Fills the track-info fields from stream status data and opens the info dialog.
 */
final class Radio48650RemoteInfoCallback implements TrackInfoListener {
    final Radio48650 radio;
    final AudioItem item;

    Radio48650RemoteInfoCallback(Radio48650 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(StreamInfo si) {
        // The loading dialog is closed first, before the info dialog is shown.
        radio.removeDialog(3);
        // The pending item is cleared whatever the result.
        Radio48650.clearPendingTrackItem(radio);
        // A null result and the shared empty instance both fall back to showing only the item
        // title.
        if (si != null && si != StreamInfo.empty()) {
            // On Android the separator is "\n", so two of them leave one blank line.
            String sep = System.getProperty("line.separator");
            // The song title goes below the item title after a blank line.
            if (si.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + sep + sep + si.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // Status 0 means offline; any other value counts as online.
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
        // Stream info carries no artist, album or year.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        // The image comes from the item in both branches, unlike the cleared tag fields.
        radio.trackInfoImage = item.getImage();
        // Each new item opens at the top of the dialog.
        Radio48650.resetTrackInfoScrollY(radio);
        // This is set before showDialog(2), and the dialog's cancel and button listeners reset it.
        radio.showingTrackInfo = true;
        Radio48650.clearTrackInfoLoader(radio);
        radio.showDialog(2);
        // Both stream-info paths send the "7.html" label, while the tag path sends
        // "MediaMetadata".
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "7.html");
    }
}
