/*
 * Callback for a stream-info lookup on a station item: it removes dialog 3, clears the pending
 * item and task, and builds the title and a multi-line stream-statistics text. Artist, album and
 * year are blanked, the image and scroll position are reset, and dialog 2 is shown.
 */
package com.mivorio.dev315366.app311032;

final class RadioTrackInfoListener5 implements TrackInfoListener {

   final Radio48639 radio;
   final AudioItem item;

   RadioTrackInfoListener5(Radio48639 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(StreamInfo streamInfo) {
      this.radio.removeDialog(3);
      this.radio.mPendingItem = null;
      // Null and the StreamInfo.empty() instance, compared by identity, both mean no data: only
      // the item title shows, and the stats text is blank.
      if(streamInfo != null && streamInfo != StreamInfo.empty()) {
         String lineSeparator = System.getProperty("line.separator");
         if(streamInfo.getSongTitle().length() > 0) {
            // Example: item "Jazz FM" with song "Blue" gives "Jazz FM", an empty line, then
            // "Blue".
            this.radio.mTrackInfoTitle = this.item.getTitle() + lineSeparator + lineSeparator + streamInfo.getSongTitle();
         } else {
            this.radio.mTrackInfoTitle = this.item.getTitle();
         }

         String status;
         // Any non-zero status counts as online.
         if(streamInfo.getStatus() != 0) {
            status = this.radio.getString(R.string.metadata_status_online);
         } else {
            status = this.radio.getString(R.string.metadata_status_offline);
         }

         // Five lines: status, current and unique listeners, peak, maximum, then bitrate, joined
         // by the platform line separator with none after the last.
         this.radio.mTrackInfoShoutcast = new StringBuilder()
               .append(status).append(lineSeparator)
               .append(this.radio.getString(R.string.metadata_current_listeners, Integer.valueOf(streamInfo.getCurrentListeners()),
                     Integer.valueOf(streamInfo.getUniqueListeners()))).append(lineSeparator)
               .append(this.radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamInfo.getPeakListeners()))).append(lineSeparator)
               .append(this.radio.getString(R.string.metadata_max_listeners, Integer.valueOf(streamInfo.getMaxListeners()))).append(lineSeparator)
               .append(this.radio.getString(R.string.metadata_bitrate, Integer.valueOf(streamInfo.getBitrate()))).toString();
      } else {
         this.radio.mTrackInfoTitle = this.item.getTitle();
         this.radio.mTrackInfoShoutcast = "";
      }

      // These fields are shared with the metadata path, so they are blanked to keep an earlier
      // file's details from showing.
      this.radio.mTrackInfoArtist = "";
      this.radio.mTrackInfoAlbum = "";
      this.radio.mTrackInfoYear = "";
      this.radio.trackInfoImage = this.item.getImage();
      this.radio.mTrackInfoScrollY = 0;
      this.radio.mShowingTrackInfo = true;
      this.radio.mInfoTask = null;
      this.radio.showDialog(2);
      Analytics.sendTrackerEvent("Radio", "Show Track Info", "7.html");
   }
}
