/*
 * Runs when track info for an item on Radio48623 could not be read. It removes dialog 3, clears
 * the pending task, and fills the track info with only the item's title and description, blanking
 * the other fields. It then opens dialog 2 and logs the error case to analytics.
 */
package com.mivorio.dev315366.app311032;

final class TrackInfoErrorRunnable22 implements Runnable {

   final Radio48623 radio;
   final AudioItem item;

   TrackInfoErrorRunnable22(Radio48623 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public void run() {
      radio.removeDialog(3);
      radio.clearTrackInfoTask();
      //Display the item notes, just without track information
      radio.updateTrackInfoScroller();
      radio.trackInfoTitle = item.getTitle();
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
      radio.trackInfoShoutcast = "";
      radio.trackInfoNotes = item.getDescription();
      radio.invalidateNotesView();
      radio.showingTrackInfo = true;
      radio.showDialog(2);
      Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
   }

}
