package com.mivorio.dev315366.app311032;

/**
 * Used when reading metadata fails: shows the dialog with only the item's title and image.
 */
final class Radio48617AssetErrorRunnable
  implements Runnable
{
  final Radio48617 radio;
  final AudioItem item;

  Radio48617AssetErrorRunnable(Radio48617 paramRadio, AudioItem paramAudioItem)
  {
    this.radio = paramRadio;
    this.item = paramAudioItem;
  }

  @Override
  public final void run()
  {
    int i = 3;
    // Dialog 3 is removed and the pending item cleared before dialog 2 opens.
    this.radio.removeDialog(i);
    this.radio.pendingTrackItem = null;
    // Unlike the listeners, this call comes before the fields are filled.
    this.radio.trackInfoTask = null;
    this.radio.trackInfoTitle = this.item.getTitle();
    // The other fields are blanked so that values left from an earlier item are not shown.
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoImage = this.item.getImage();
    // The new dialog starts scrolled to the top.
    this.radio.trackInfoScrollY = 0;
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(2);
    Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
  }
}
