/*
 * Handles a stream-info result for the Radio48612 screen. It removes loading dialog 3 and sets the
 * title, adding the current song when there is one. It builds a status block of listener and
 * bitrate lines, clears the file-tag fields and shows info dialog 2 with an analytics event.
 * Without usable info the dialog shows only the item's title and image.
 */
package com.mivorio.dev315366.app311032;

final class RadioShoutcastMetadataCallback implements TrackInfoListener {
    RadioShoutcastMetadataCallback(final Radio48612 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final StreamInfo metadata) {
        activity.removeDialog(3);
        activity.pendingTrackInfoItem = null;
        // The empty instance is matched by reference, so only that exact object counts as no info.
        if ((metadata == null) || (metadata == StreamInfo.empty())) {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        else {
            final String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // Example: item title "Station" and song "Song" give "Station", a blank line, then
                // "Song", using the platform line separator.
                activity.trackInfoTitle = (item.getTitle() + newline + newline + metadata.getSongTitle());
            }
            else {
                activity.trackInfoTitle = item.getTitle();
            }
            final StringBuilder sb = new StringBuilder();
            String status;
            // Any non-zero status counts as online.
            if (metadata.getStatus() != 0) {
                status = activity.getString(R.string.metadata_status_online);
            }
            else {
                status = activity.getString(R.string.metadata_status_offline);
            }
            sb.append(status);
            sb.append(newline);
            // One format string receives both the current and unique listener counts.
            sb.append(activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(),
                    metadata.getUniqueListeners()));
            sb.append(newline);
            sb.append(activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()));
            sb.append(newline);
            sb.append(activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()));
            sb.append(newline);
            sb.append(activity.getString(R.string.metadata_bitrate, metadata.getBitrate()));
            // The block has five lines (status, current and unique listeners, peak, max, bitrate)
            // with no trailing separator.
            activity.trackInfoShoutcast = sb.toString();
        }
        // Stream info carries no artist, album or year, so these are always blank on this path.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoImage = item.getImage();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.infoLoadTask = null;
        activity.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "7.html");
    }

    final Radio48612 activity;
    final AudioItem item;
}
