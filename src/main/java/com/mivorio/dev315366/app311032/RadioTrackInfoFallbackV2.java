/*
 * Shows track info with just the item's title and image. It closes dialog 3, clears trackInfoItem
 * and trackInfoTask, blanks the other text fields, resets the scroll, marks the info as showing,
 * opens dialog 2 and logs the error event.
 */
package com.mivorio.dev315366.app311032;

final class RadioTrackInfoFallbackV2 implements Runnable {
  final Radio48630 radio;
  final AudioItem item;

  RadioTrackInfoFallbackV2(Radio48630 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void run() {
    this.radio.removeDialog(3);
    this.radio.trackInfoItem = null;
    this.radio.trackInfoTask = null;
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
