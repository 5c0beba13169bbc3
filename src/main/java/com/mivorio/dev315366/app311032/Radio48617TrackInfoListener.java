/*
 * Turns the stream statistics for one audio item into the Radio48617 track-info text, then clears
 * the pending lookup, removes dialog 3, shows dialog 2 and sends an analytics event. A null
 * result, or the shared StreamInfo.empty() instance, falls back to the item's title with no
 * statistics. Artist, album and year are blanked on both paths.
 */
package com.mivorio.dev315366.app311032;

final class Radio48617TrackInfoListener
  implements TrackInfoListener
{
  final Radio48617 radio;
  final AudioItem item;

  Radio48617TrackInfoListener(Radio48617 paramRadio48617, AudioItem paramAudioItem)
  {
    this.radio = paramRadio48617;
    this.item = paramAudioItem;
  }

  @Override
  public final void onTrackInfo(StreamInfo paramStreamInfo)
  {
    this.radio.removeDialog(3);
    this.radio.pendingTrackItem = null;
    // The empty test compares identity with StreamInfo.empty(), so a separate object with empty
    // content still takes the statistics branch.
    if ((paramStreamInfo != null) && (paramStreamInfo != StreamInfo.empty()))
    {
      // All lines below are joined with the platform line separator.
      String str = System.getProperty("line.separator");
      // Example: item title Jazz FM with song Blue gives Jazz FM, a blank line, then Blue; an
      // empty song title leaves only Jazz FM.
      if (paramStreamInfo.getSongTitle().length() > 0)
        this.radio.trackInfoTitle = (this.item.getTitle() + str + str + paramStreamInfo.getSongTitle());
      else
        this.radio.trackInfoTitle = this.item.getTitle();
      String str1;
      // Any non-zero status counts as online; only 0 gives the offline text.
      if (paramStreamInfo.getStatus() != 0)
        str1 = this.radio.getString(R.string.metadata_status_online);
      else
        str1 = this.radio.getString(R.string.metadata_status_offline);
      Radio48617 localRadio482 = this.radio;
      // The current-listeners string is formatted with two values, current first and unique
      // second.
      Object[] arrayOfObject1 = new Object[2];
      arrayOfObject1[0] = Integer.valueOf(paramStreamInfo.getCurrentListeners());
      arrayOfObject1[1] = Integer.valueOf(paramStreamInfo.getUniqueListeners());
      String str2 = localRadio482.getString(R.string.metadata_current_listeners, arrayOfObject1);
      Radio48617 localRadio483 = this.radio;
      Object[] arrayOfObject2 = new Object[1];
      arrayOfObject2[0] = Integer.valueOf(paramStreamInfo.getPeakListeners());
      String str3 = localRadio483.getString(R.string.metadata_peak_listeners, arrayOfObject2);
      Radio48617 localRadio484 = this.radio;
      Object[] arrayOfObject3 = new Object[1];
      arrayOfObject3[0] = Integer.valueOf(paramStreamInfo.getMaxListeners());
      String str4 = localRadio484.getString(R.string.metadata_max_listeners, arrayOfObject3);
      Radio48617 localRadio485 = this.radio;
      Object[] arrayOfObject4 = new Object[1];
      arrayOfObject4[0] = Integer.valueOf(paramStreamInfo.getBitrate());
      String str5 = localRadio485.getString(R.string.metadata_bitrate, arrayOfObject4);
      // The result has five lines: status, current and unique listeners, peak, maximum and
      // bitrate.
      this.radio.trackInfoShoutcast = (str1 + str + str2 + str + str3 + str + str4 + str + str5);
    }
    else
    {
      this.radio.trackInfoTitle = this.item.getTitle();
      this.radio.trackInfoShoutcast = "";
    }
    // This path carries no tag metadata, so these three fields are always blanked and never left
    // holding values from an earlier track.
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoImage = this.item.getImage();
    this.radio.trackInfoScrollY = 0;
    this.radio.showingTrackInfo = true;
    this.radio.trackInfoTask = null;
    this.radio.showDialog(2);
    Analytics.sendTrackerEvent("Radio", "Show Track Info", "7.html");
  }
}
