package com.mivorio.dev315366.app311032;

/**
 * Builds the track info text of a live stream from its Shoutcast stats, with the listener counts,
 * peak, max and bitrate each on their own line, then shows dialog 2.
 */
final class Radio48605RemoteTrackInfoListener implements TrackInfoListener
{
    Radio48605RemoteTrackInfoListener(final Radio48605 radio, final AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final StreamInfo info)
    {
        // The progress dialog closes first, whatever the result.
        this.radio.removeDialog(3);

        // Clearing the pending item marks the lookup as done.
        this.radio.pendingTrackInfoItem = null;

        // A null info or the shared empty instance falls back to the item title with no status
        // text.
        if (info == null || info == StreamInfo.empty())
        {
            this.radio.trackTitle = this.item.getTitle();
            this.radio.trackShoutcast = "";
        }
        else
        {
            // The platform line separator is used for every break in the title and stats text.
            final String newline = System.getProperty("line.separator");
            // getSongTitle must be non-null here. An empty song title leaves only the item title.
            if (info.getSongTitle().length() > 0)
            {
                // Title and song are separated by a blank line.
                this.radio.trackTitle = this.item.getTitle() + newline + newline + info.getSongTitle();
            }
            else
            {
                this.radio.trackTitle = this.item.getTitle();
            }

            final StringBuilder sb = new StringBuilder();
            // Any nonzero status is shown as online.
            if (info.getStatus() != 0)
                sb.append(this.radio.getString(R.string.metadata_status_online));
            else
                sb.append(this.radio.getString(R.string.metadata_status_offline));
            sb.append(newline);

            sb.append(this.radio.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()));
            sb.append(newline);

            sb.append(this.radio.getString(R.string.metadata_peak_listeners, info.getPeakListeners()));
            sb.append(newline);

            sb.append(this.radio.getString(R.string.metadata_max_listeners, info.getMaxListeners()));
            sb.append(newline);

            // The bitrate line has no trailing separator, so the text ends on the bitrate.
            sb.append(this.radio.getString(R.string.metadata_bitrate, info.getBitrate()));

            this.radio.trackShoutcast = sb.toString();
        }

        // Stream info has no artist, album or year, so these are always blank here.
        this.radio.trackArtist = "";
        this.radio.trackAlbum = "";
        this.radio.trackYear = "";
        this.radio.trackImage = this.item.getImage();

        // The dialog opens scrolled to the top.
        this.radio.trackInfoScrollY = 0;

        this.radio.showingTrackInfo = true;

        // The loader reference is dropped, since this result ends the lookup.
        this.radio.trackInfoLoader = null;
        this.radio.showDialog(2);

        Analytics.sendTrackerEvent("Radio", "Show Track Info", "7.html");
    }

    final Radio48605 radio;
    final AudioItem item;

}
