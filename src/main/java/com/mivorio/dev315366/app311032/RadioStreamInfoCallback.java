/*
 * Shows stream details for one item in dialog 2 once the stream info arrives. Dialog 3 is removed
 * and the track fields reset, then the title and a multi-line status text are built from the info,
 * artist, album and year emptied, and an analytics event logged.
 */
package com.mivorio.dev315366.app311032;

final class RadioStreamInfoCallback
    implements TrackInfoListener
{

    RadioStreamInfoCallback(Radio48609 radio48609, AudioItem audioitem)
    {
        radio = radio48609;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(StreamInfo streaminfo)
    {
        radio.removeDialog(3);
        Radio48609.resetTrackInfo(radio);
        // null and the empty() object, compared by reference, both fall back to the plain title
        // and no status text.
        if(streaminfo != null && streaminfo != StreamInfo.empty())
        {
            String separator = System.getProperty("line.separator");
            // Example: item title Jazz FM and song Blue give Jazz FM, two line separators, then
            // Blue; an empty song title leaves the item title alone.
            if(streaminfo.getSongTitle().length() > 0)
                radio.trackInfoTitle = (new StringBuilder(String.valueOf(item.getTitle()))).append(separator).append(separator).append(streaminfo.getSongTitle()).toString();
            else
                radio.trackInfoTitle = item.getTitle();
            // Status lines, each ended by the line separator: online when status is non-zero else
            // offline, current and unique listeners, peak, maximum, then bitrate with no trailing
            // separator.
            StringBuilder status = (new StringBuilder())
                    .append(streaminfo.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline))
                    .append(separator);
            Object listenerArgs[] = new Object[2];
            listenerArgs[0] = Integer.valueOf(streaminfo.getCurrentListeners());
            listenerArgs[1] = Integer.valueOf(streaminfo.getUniqueListeners());
            status.append(radio.getString(R.string.metadata_current_listeners, listenerArgs))
                    .append(separator);
            Object peakArgs[] = new Object[1];
            peakArgs[0] = Integer.valueOf(streaminfo.getPeakListeners());
            status.append(radio.getString(R.string.metadata_peak_listeners, peakArgs)).append(separator);
            Object maxArgs[] = new Object[1];
            maxArgs[0] = Integer.valueOf(streaminfo.getMaxListeners());
            status.append(radio.getString(R.string.metadata_max_listeners, maxArgs)).append(separator);
            Object bitrateArgs[] = new Object[1];
            bitrateArgs[0] = Integer.valueOf(streaminfo.getBitrate());
            radio.trackInfoShoutcast = status.append(radio.getString(R.string.metadata_bitrate, bitrateArgs)).toString();
        } else
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        Radio48609.prepareTrackInfo(radio);
        radio.showingTrackInfo = true;
        Radio48609.clearTrackInfoDialog(radio);
        radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "7.html");
    }

    final Radio48609 radio;
    final AudioItem item;
}
