/*
 * Receives the loaded metadata for one audio item and copies its artist, album and year, plus the
 * item's title and image, into the Radio48617 track-info fields. It then clears the pending
 * lookup, removes dialog 3, shows dialog 2 and sends an analytics event.
 */
package com.mivorio.dev315366.app311032;

final class Radio48617MediaMetadataListener
  implements MetadataListener
{
  final Radio48617 radio;
  final AudioItem item;

  Radio48617MediaMetadataListener(Radio48617 paramRadio48617, AudioItem paramAudioItem)
  {
    this.radio = paramRadio48617;
    this.item = paramAudioItem;
  }

  @Override
  public final void onMetadataLoaded(MediaMetadata paramMediaMetadataInfo)
  {
    this.radio.removeDialog(3);
    this.radio.pendingTrackItem = null;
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
    // Stream statistics are blanked and the scroll offset is reset to 0 for this kind of result.
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoImage = this.item.getImage();
    this.radio.trackInfoScrollY = 0;
    this.radio.showingTrackInfo = true;
    this.radio.trackInfoTask = null;
    this.radio.showDialog(2);
    Analytics.sendTrackerEvent("Radio", "Show Track Info", "MediaMetadata");
  }
}
