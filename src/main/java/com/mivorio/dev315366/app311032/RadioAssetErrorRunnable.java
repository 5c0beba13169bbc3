/*
 * Shows the track-info dialog for one audio item with only its title and image. It removes dialog
 * 3, clears the pending track-info state and task through Radio48616 helpers, blanks artist,
 * album, year and stream text, resets the scroll position, shows dialog 2, and records an
 * analytics event for the asset error path.
 */
package com.mivorio.dev315366.app311032;

final class RadioAssetErrorRunnable
  implements Runnable
{
  final Radio48616 radio;
  final AudioItem item;

  RadioAssetErrorRunnable(Radio48616 paramRadio, AudioItem paramAudioItem)
  {
    this.radio = paramRadio;
    this.item = paramAudioItem;
  }

  @Override
  public final void run()
  {
    int i = 3;
    this.radio.removeDialog(i);
    Radio48616.clearPendingTrackInfo(this.radio);
    Radio48616.clearTrackInfoTask(this.radio);
    this.radio.trackInfoTitle = this.item.getTitle();
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoImage = this.item.getImage();
    Radio48616.resetTrackInfoScroll(this.radio);
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(2);
    Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
  }
}
