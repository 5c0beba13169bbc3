/*
 * Shows track info with only the item's title and image. It closes dialog 3, clears the pending
 * item and task, blanks artist, album, year and stream text, resets the scroll, marks the info as
 * showing, opens dialog 2 and logs the error event.
 */
package com.mivorio.dev315366.app311032;

final class RadioTrackInfoFallback implements Runnable {
  final Radio48629 radio;
  final AudioItem item;

  RadioTrackInfoFallback(Radio48629 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void run() {
    this.radio.removeDialog(3);
    this.radio.pendingTrackItem = null;
    this.radio.infoTask = null;
    this.radio.trackInfoTitle = this.item.getTitle();
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoImage = this.item.getImage();
    this.radio.trackInfoScrollY = 0;
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(2);
    Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
  }
}
