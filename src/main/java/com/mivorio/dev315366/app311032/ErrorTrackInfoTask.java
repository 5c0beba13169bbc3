package com.mivorio.dev315366.app311032;

/**
 * Fallback when track info cannot be read: shows the dialog with only the item's title and image.
 */
final class ErrorTrackInfoTask implements Runnable {

   final Radio48639 radio;
   final AudioItem item;

   ErrorTrackInfoTask(Radio48639 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void run() {
      // The loading dialog is removed first so it does not stay under the info dialog.
      this.radio.removeDialog(3);
      Radio48639.clearTrackInfoTask(this.radio);
      Radio48639.refreshTrackInfoDisplay(this.radio);
      this.radio.trackInfoTitle = this.item.getTitle();
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
      this.radio.trackInfoShoutcast = "";
      this.radio.trackInfoImage = this.item.getImage();
      Radio48639.bindTrackInfoFields(this.radio);
      this.radio.showingTrackInfo = true;
      this.radio.showDialog(2);
      Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
   }
}
