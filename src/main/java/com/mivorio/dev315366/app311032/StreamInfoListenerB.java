/*
 * Builds Radio48649 track info from a stream info result for one AudioItem and shows dialog 2,
 * first removing dialog 3 and the pending item. An absent or empty result keeps only the item
 * title with no statistics. Otherwise the song title is added under the station title and a
 * multi-line statistics summary is built. Artist, album and year are always emptied, and
 * trackInfoLoader is cleared.
 */
package com.mivorio.dev315366.app311032;

final class StreamInfoListenerB implements TrackInfoListener {
	final Radio48649 radio;
	final AudioItem item;

	StreamInfoListenerB(Radio48649 radio, AudioItem audioItem) {
		this.radio = radio;
		this.item = audioItem;
	}

	@Override
	public final void onTrackInfo(StreamInfo streamInfo) {
		this.radio.removeDialog(3);
		this.radio.pendingTrackInfoItem = null;
		if (streamInfo == null
				|| streamInfo == StreamInfo.empty()) {
			this.radio.trackInfoTitle = this.item.getTitle();
			this.radio.trackInfoShoutcast = "";
		} else {
			String newValue = System.getProperty("line.separator");
			// Example: station Jazz FM and song Blue Train give Jazz FM, a blank line, then Blue
			// Train; with no song title only the station title remains.
			if (streamInfo.getSongTitle().length() > 0) {
				StringBuilder title = new StringBuilder(String.valueOf(this.item.getTitle()));
				title.append(newValue).append(newValue).append(streamInfo.getSongTitle());
				this.radio.trackInfoTitle = title.toString();
			} else {
				this.radio.trackInfoTitle = this.item.getTitle();
			}
			StringBuilder value = new StringBuilder();
			// A nonzero status selects the online text and zero the offline one.
			if (streamInfo.getStatus() != 0) {
				value.append(this.radio.getString(R.string.metadata_status_online)).append(newValue);
			} else {
				value.append(this.radio.getString(R.string.metadata_status_offline)).append(newValue);
			}
			// Both current and unique listener counts go into one string. Lines are joined by the
			// platform separator, with none after the bitrate line.
			value.append(this.radio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners())})).append(newValue);
			value.append(this.radio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(streamInfo.getPeakListeners())})).append(newValue);
			value.append(this.radio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(streamInfo.getMaxListeners())})).append(newValue);
			value.append(this.radio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(streamInfo.getBitrate())}));
			this.radio.trackInfoShoutcast = value.toString();
		}
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoImage = this.item.getImage();
		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		this.radio.trackInfoLoader = null;
		this.radio.showDialog(2);
		Analytics.sendTrackerEvent("Radio", "Show Track Info", "7.html");
	}
}
