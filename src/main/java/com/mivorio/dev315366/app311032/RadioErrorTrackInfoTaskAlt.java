/*
 * Runnable that replaces dialog 3 with dialog 2 showing only the item's title and description,
 * with artist, album, year and stream text set to empty strings. The Radio48609 reset and clear
 * helpers run before the fields are written and prepareTrackInfo after, then showingTrackInfo is
 * set and an error event logged.
 */
package com.mivorio.dev315366.app311032;

final class RadioErrorTrackInfoTaskAlt
    implements Runnable
{

    RadioErrorTrackInfoTaskAlt(Radio48609 radio48609, AudioItem audioitem)
    {
        radio = radio48609;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Radio48609.resetTrackInfo(radio);
        Radio48609.clearTrackInfoDialog(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio48609.prepareTrackInfo(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    final Radio48609 radio;
    final AudioItem item;
}
