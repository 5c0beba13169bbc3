/*
 * When metadata for the item arrives, closes dialog 3, clears the pending item and task, copies
 * the title, image, artist, album and year into the radio's track info fields, empties the stream
 * text, resets the scroll, marks the info as showing and opens dialog 2.
 */
package com.mivorio.dev315366.app311032;

final class RadioMetadataResultHandler2 implements MetadataListener {
  final Radio48629 radio;
  final AudioItem item;

  RadioMetadataResultHandler2(Radio48629 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onMetadataLoaded(MediaMetadata metadata) {
    this.radio.removeDialog(3);
    this.radio.pendingTrackItem = null;
    this.radio.trackInfoTitle = this.item.getTitle();
    // Null metadata leaves artist, album and year as empty strings rather than null.
    if (metadata != null) {
      this.radio.trackInfoArtist = metadata.getArtist();
      this.radio.trackInfoAlbum = metadata.getAlbum();
      this.radio.trackInfoYear = metadata.getYear();
    } else {
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
    }
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoImage = this.item.getImage();
    this.radio.trackInfoScrollY = 0;
    this.radio.showingTrackInfo = true;
    this.radio.infoTask = null;
    this.radio.showDialog(2);
    Analytics.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
  }
}
