/*
 * Callback for a finished metadata lookup on an item: it removes dialog 3, clears the pending item
 * and task, copies the title, image and any artist, album and year into the shared info fields,
 * and shows dialog 2 scrolled to the top.
 */
package com.mivorio.dev315366.app311032;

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
      this.radio.mPendingItem = null;
      this.radio.mTrackInfoTitle = this.item.getTitle();
      // A null result still opens the dialog, with artist, album and year set to empty strings
      // rather than null.
      if(metadata != null) {
         this.radio.mTrackInfoArtist = metadata.getArtist();
         this.radio.mTrackInfoAlbum = metadata.getAlbum();
         this.radio.mTrackInfoYear = metadata.getYear();
      } else {
         this.radio.mTrackInfoArtist = "";
         this.radio.mTrackInfoAlbum = "";
         this.radio.mTrackInfoYear = "";
      }

      // The fields are shared by all info paths, so the stream-statistics text is blanked to keep
      // an earlier lookup's stats from showing.
      this.radio.mTrackInfoShoutcast = "";
      this.radio.trackInfoImage = this.item.getImage();
      this.radio.mTrackInfoScrollY = 0;
      this.radio.mShowingTrackInfo = true;
      this.radio.mInfoTask = null;
      this.radio.showDialog(2);
      Analytics.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
   }
}
