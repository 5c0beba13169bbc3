/*
 * Handles loaded media metadata for an item on Radio48623. It removes dialog 3 and clears the
 * pending task, takes the title from the item and the artist, album and year from the metadata,
 * and blanks those three when metadata is null. It then refreshes the notes and scroller, opens
 * dialog 2 and logs an analytics event.
 */
package com.mivorio.dev315366.app311032;

final class TrackInfoCallback22 implements MetadataListener {

   final Radio48623 radio;
   final AudioItem item;

   TrackInfoCallback22(Radio48623 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public void onMetadataLoaded(MediaMetadata metadata) {
      radio.removeDialog(3);
      radio.clearTrackInfoTask();
      radio.trackInfoTitle = item.getTitle();
      if(metadata != null) {
         radio.trackInfoArtist = metadata.getArtist();
         radio.trackInfoAlbum = metadata.getAlbum();
         radio.trackInfoYear = metadata.getYear();
      }
      else {
         radio.trackInfoArtist = "";
         radio.trackInfoAlbum = "";
         radio.trackInfoYear = "";
      }
      // This path has no stream info, so any earlier stream status text is cleared.
      radio.trackInfoShoutcast = "";
      radio.trackInfoNotes = item.getDescription();
      radio.invalidateNotesView();
      radio.showingTrackInfo = true;
      radio.updateTrackInfoScroller();
      radio.showDialog(2);
      Analytics.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
   }

}
