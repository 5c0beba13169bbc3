package com.mivorio.dev315366.app311032;

/**
 * Fills the track info from media metadata of a local item and shows the info dialog.
 */
final class MediaMetadataCallback implements MetadataListener {

   final Radio48639 radio;
   final AudioItem item;

   MediaMetadataCallback(Radio48639 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void onMetadataLoaded(MediaMetadata metadata) {
      this.radio.removeDialog(3);
      Radio48639.clearTrackInfoTask(this.radio);
      this.radio.trackInfoTitle = this.item.getTitle();
      // A null metadata result leaves artist, album and year blank and still shows the dialog.
      if(metadata != null) {
         this.radio.trackInfoArtist = metadata.getArtist();
         this.radio.trackInfoAlbum = metadata.getAlbum();
         this.radio.trackInfoYear = metadata.getYear();
      } else {
         this.radio.trackInfoArtist = "";
         this.radio.trackInfoAlbum = "";
         this.radio.trackInfoYear = "";
      }

      // Shoutcast stats do not apply to media metadata, so that block is blanked.
      this.radio.trackInfoShoutcast = "";
      this.radio.trackInfoImage = this.item.getImage();
      Radio48639.bindTrackInfoFields(this.radio);
      this.radio.showingTrackInfo = true;
      Radio48639.refreshTrackInfoDisplay(this.radio);
      this.radio.showDialog(2);
      Analytics.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
   }
}
