/*
 * Receives the loaded metadata for one audio item and fills the Radio48616 track-info fields from
 * it and from the item's title and image. It removes dialog 3, clears the pending lookup and task
 * through Radio48616 helpers, shows dialog 2 and sends an analytics event.
 */
package com.mivorio.dev315366.app311032;

final class RadioMediaMetadataListener
  implements MetadataListener
{
  final Radio48616 radio;
  final AudioItem item;

  RadioMediaMetadataListener(Radio48616 paramRadio, AudioItem paramAudioItem)
  {
    this.radio = paramRadio;
    this.item = paramAudioItem;
  }

  @Override
  public final void onMetadataLoaded(MediaMetadata paramMediaMetadataInfo)
  {
    this.radio.removeDialog(3);
    Radio48616.clearPendingTrackInfo(this.radio);
    this.radio.trackInfoTitle = this.item.getTitle();
    // A null result still opens the dialog, with artist, album and year set to empty strings.
    if (paramMediaMetadataInfo != null)
    {
      this.radio.trackInfoArtist = paramMediaMetadataInfo.getArtist();
      this.radio.trackInfoAlbum = paramMediaMetadataInfo.getAlbum();
      this.radio.trackInfoYear = paramMediaMetadataInfo.getYear();
    }
    else
    {
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
    }
    // Stream statistics are blanked and the scroll position is reset for this kind of result.
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoImage = this.item.getImage();
    Radio48616.resetTrackInfoScroll(this.radio);
    this.radio.showingTrackInfo = true;
    Radio48616.clearTrackInfoTask(this.radio);
    this.radio.showDialog(2);
    Analytics.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
  }
}
