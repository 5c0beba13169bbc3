/*
 * Turns stream information for an item into the Radio48606 track-info dialog. With no information,
 * only the item title is kept and the stream text is blank. Otherwise the song title is added
 * under the item title, and a multi-line status text is built from the online flag, the listener
 * counts and the bitrate. Artist, album and year are always blank here. updateTrackInfo runs
 * before the loader is cleared and dialog 2 is shown.
 */
package com.mivorio.dev315366.app311032;

final class TrackInfoMetadataListener implements TrackInfoListener
{
    TrackInfoMetadataListener(final Radio48606 radio, final AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final StreamInfo info)
    {
        this.radio.removeDialog(3);

        Radio48606.endTrackInfoLoad(this.radio);

        // Null and the shared empty instance, compared by identity, both count as no information.
        if (info == null || info == StreamInfo.empty())
        {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        }
        else
        {
            final String newline = System.getProperty("line.separator");
            // With item title "Station" and song title "Song", the title becomes Station, a blank
            // line, then Song; an empty song title keeps only the item title.
            if (info.getSongTitle().length() > 0)
            {
                this.radio.trackInfoTitle = this.item.getTitle() + newline + newline + info.getSongTitle();
            }
            else
            {
                this.radio.trackInfoTitle = this.item.getTitle();
            }

            final StringBuilder sb = new StringBuilder();
            // Any nonzero status shows the online string and zero shows the offline one; each
            // later line is a formatted resource string, with no separator after the bitrate.
            if (info.getStatus() != 0)
                sb.append(this.radio.getString(R.string.metadata_status_online));
            else
                sb.append(this.radio.getString(R.string.metadata_status_offline));
            sb.append(newline);

            // The current and unique listener counts fill the two arguments of a single string.
            sb.append(this.radio.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()));
            sb.append(newline);

            sb.append(this.radio.getString(R.string.metadata_peak_listeners, info.getPeakListeners()));
            sb.append(newline);

            sb.append(this.radio.getString(R.string.metadata_max_listeners, info.getMaxListeners()));
            sb.append(newline);

            sb.append(this.radio.getString(R.string.metadata_bitrate, info.getBitrate()));

            this.radio.trackInfoShoutcast = sb.toString();
        }

        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackImage = this.item.getImage();

        Radio48606.updateTrackInfo(this.radio);

        this.radio.showingTrackInfo = true;

        Radio48606.clearTrackInfoLoader(this.radio);
        this.radio.showDialog(2);

        Analytics.sendTrackerEvent("Radio", "Show Track Info", "7.html");
    }

    final Radio48606 radio;
    final AudioItem item;

}
