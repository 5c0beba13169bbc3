/*
 * Turns a stream's metadata result for one track into Radio48643's track-info dialog. It closes
 * dialog 3, builds a title and a multi-line status text, blanks artist, album and year, stores the
 * track image and resets the scroll offset. It then sets showingTrackInfo and shows dialog 2. All
 * fields are written before showDialog is called.
 */
package com.mivorio.dev315366.app311032;

final class MetadataCallback
    implements TrackInfoListener
{

    @Override
    public final void onTrackInfo(StreamInfo streaminfo)
    {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        // With null or the empty value only the track title is shown, with no stream text.
        if(streaminfo == null || streaminfo == StreamInfo.empty())
        {
            radio.trackInfoTitle = track.getTitle();
            radio.trackInfoShoutcast = "";
        } else
        {
            String s1 = System.getProperty("line.separator");
            // A non-empty song title goes under the track title after a blank line; for example,
            // title "A" and song "B" give "A", an empty line, then "B".
            if(streaminfo.getSongTitle().length() > 0)
                radio.trackInfoTitle = (new StringBuilder()).append(track.getTitle()).append(s1).append(s1).append(streaminfo.getSongTitle()).toString();
            else
                radio.trackInfoTitle = track.getTitle();
            String obj;
            // Any non-zero status counts as online.
            if(streaminfo.getStatus() != 0)
                obj = radio.getString(R.string.metadata_status_online);
            else
                obj = radio.getString(R.string.metadata_status_offline);
            // The status text has five lines joined by the platform line separator: status,
            // current and unique listeners, peak, maximum and bitrate, each formatted from a
            // string resource.
            radio.trackInfoShoutcast = (new StringBuilder()).append(obj).append(s1).append(radio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(streaminfo.getCurrentListeners()), Integer.valueOf(streaminfo.getUniqueListeners())
            })).append(s1).append(radio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(streaminfo.getPeakListeners())
            })).append(s1).append(radio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(streaminfo.getMaxListeners())
            })).append(s1).append(radio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(streaminfo.getBitrate())
            })).toString();
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoImage = track.getImage();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // Clearing pendingTrackItem and pendingTask marks the load as finished before the dialog
        // opens.
        radio.pendingTask = null;
        radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "7.html");
    }

    final Radio48643 radio;
    final AudioItem track;

    MetadataCallback(Radio48643 radio48643, AudioItem audioitem)
    {
        radio = radio48643;
        track = audioitem;
    }
}
