/*
 * Fills the Radio48631 screen's track info for a stream. It closes dialog 3 and drops the pending
 * item, then builds either a title with the current song and a block of server figures, or just
 * the item title. Artist, album and year are emptied, the image and a zero scroll are set,
 * infoLoadTask is cleared and dialog 2 opens.
 */
package com.mivorio.dev315366.app311032;

final class RadioStreamInfoListenerV3 implements TrackInfoListener {
  final Radio48631 radio;
  final AudioItem item;

  RadioStreamInfoListenerV3(Radio48631 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(StreamInfo info) {
    this.radio.removeDialog(3);
    this.radio.pendingTrackInfoItem = null;
    // The empty StreamInfo instance is matched by identity, not by equals.
    if ((info != null) && (info != StreamInfo.empty())) {
      String newLine = System.getProperty("line.separator");
      if (info.getSongTitle().length() > 0) {
        // Example: item title Station with song Track yields Station, two line separators, then
        // Track.
        this.radio.trackInfoTitle = (this.item.getTitle() + newLine + newLine + info.getSongTitle());
      } else {
        this.radio.trackInfoTitle = this.item.getTitle();
      }
      String statusText;
      if (info.getStatus() != 0)
        statusText = this.radio.getString(R.string.metadata_status_online);
      else {
        statusText = this.radio.getString(R.string.metadata_status_offline);
      }
      // Five lines follow: status, current and unique listeners, peak, max and bitrate, with no
      // trailing separator. Any nonzero status counts as online.
      StringBuilder sb = new StringBuilder().append(statusText).append(newLine);

      String listeners = this.radio.getString(
            R.string.metadata_current_listeners,
            Integer.valueOf(info.getCurrentListeners()),
            Integer.valueOf(info.getUniqueListeners()));

      sb.append(listeners).append(newLine);
      String peakListeners = this.radio.getString(
            R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners()));
      sb.append(peakListeners).append(newLine);
      String maxListeners = this.radio.getString(
            R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners()));
      sb.append(maxListeners).append(newLine);
      String bitrate = this.radio.getString(
            R.string.metadata_bitrate, Integer.valueOf(info.getBitrate()));
      sb.append(bitrate);
      this.radio.trackInfoShoutcast = sb.toString();
    } else {
      this.radio.trackInfoTitle = this.item.getTitle();
      this.radio.trackInfoShoutcast = "";
    }
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoImage = this.item.getImage();
    this.radio.trackInfoScrollY = 0;
    this.radio.showingTrackInfo = true;
    this.radio.infoLoadTask = null;
    this.radio.showDialog(2);
    Analytics.sendTrackerEvent("Radio", "Show Track Info", "7.html");
  }
}
