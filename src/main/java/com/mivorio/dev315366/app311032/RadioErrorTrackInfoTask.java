/*
 * Runnable that swaps dialog 3 for dialog 2 filled only with the item's title and description,
 * emptying artist, album, year and stream text, clearing the pending task and item, and logging an
 * error event.
 */
package com.mivorio.dev315366.app311032;

final class RadioErrorTrackInfoTask
    implements Runnable
{

    RadioErrorTrackInfoTask(Radio48608 radio48608, AudioItem audioitem)
    {
        radio = radio48608;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Resetting to 0 makes RadioScrollToBottomRunnable put the text back at the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    final Radio48608 radio;
    final AudioItem item;
}
