/*
 * Fallback for when track details cannot be read: it removes dialog 3, drops the pending lookup,
 * fills the shared info fields with only the item's title and image, resets the saved scroll to
 * the top and shows dialog 2.
 */
package com.mivorio.dev315366.app311032;

final class ErrorTrackInfoTask implements Runnable {

   final Radio48639 radio;
   final AudioItem item;

   ErrorTrackInfoTask(Radio48639 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void run() {
      this.radio.removeDialog(3);
      this.radio.mPendingItem = null;
      this.radio.mInfoTask = null;
      this.radio.mTrackInfoTitle = this.item.getTitle();
      this.radio.mTrackInfoArtist = "";
      this.radio.mTrackInfoAlbum = "";
      this.radio.mTrackInfoYear = "";
      this.radio.mTrackInfoShoutcast = "";
      this.radio.trackInfoImage = this.item.getImage();
      this.radio.mTrackInfoScrollY = 0;
      this.radio.mShowingTrackInfo = true;
      this.radio.showDialog(2);
      // The label in this event tells this error path apart from the metadata and stream paths.
      Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
   }
}
