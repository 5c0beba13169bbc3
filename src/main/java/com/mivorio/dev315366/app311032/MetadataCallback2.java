/*
 * Turns stream info for an item into the track-info fields of Radio48623 and then opens dialog 2.
 * It first removes dialog 3 and clears the pending track-info task. It then builds the title and a
 * multi-line status text from the stream info, blanks artist, album and year, and takes the notes
 * from the item's description. Last, it refreshes the notes view and scroller and records an
 * analytics event.
 */
package com.mivorio.dev315366.app311032;

final class MetadataCallback2 implements TrackInfoListener {

	final Radio48623 radio;
	final AudioItem item;

	MetadataCallback2(Radio48623 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onTrackInfo(StreamInfo streamInfo) {
      radio.removeDialog(3);
      radio.clearTrackInfoTask();
      
      String newLine = System.getProperty("line.separator");
      //If no stream info, show only the item title
      if(streamInfo == null || streamInfo == StreamInfo.empty()) {
         radio.trackInfoTitle = item.getTitle();
         radio.trackInfoShoutcast = "";
      }
      else {
         // For example, item title "Jazz FM" with song "Blue" gives "Jazz FM", two line
         // separators, then "Blue". An empty song title leaves just the item title.
         if(streamInfo.getSongTitle().length() > 0) {
            radio.trackInfoTitle = item.getTitle() + newLine + newLine + streamInfo.getSongTitle();
         }
         else {
            radio.trackInfoTitle = item.getTitle();
         }
         String online;
         // Any non-zero status counts as online.
         if(streamInfo.getStatus() != 0) {
            online = radio.getString(R.string.metadata_status_online);
         }
         else {
            online = radio.getString(R.string.metadata_status_offline);
         }
         // Five lines joined by the platform line separator, with no separator after the bitrate
         // line.
         radio.trackInfoShoutcast = new StringBuilder()
            .append(online).append(newLine)
            .append(radio.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners())).append(newLine)
            .append(radio.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners())).append(newLine)
            .append(radio.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners())).append(newLine)
            .append(radio.getString(R.string.metadata_bitrate, streamInfo.getBitrate()))
            .toString();
      }
      // Stream info carries no artist, album or year, so these are set to empty rather than
      // keeping earlier values.
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
      radio.trackInfoNotes = item.getDescription();
      radio.invalidateNotesView();

      radio.showingTrackInfo = true;
      radio.updateTrackInfoScroller();
      radio.showDialog(2);
      Analytics.sendTrackerEvent("Radio", "Show Track Info", "7.html");
	}

}
