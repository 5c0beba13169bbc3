/*
 * Turns a stream info result for one AudioItem into Radio48648 track info and opens dialog 2,
 * after removing dialog 3 and clearing the pending item and task reference. A null or empty result
 * gives only the item title and no statistics. Otherwise the song title joins the station title,
 * and trackInfoShoutcast gets a status, listener and bitrate summary. Artist, album and year are
 * always blank here.
 */
package com.mivorio.dev315366.app311032;

final class StreamInfoListener implements TrackInfoListener {
	final Radio48648 radio;
	final AudioItem item;

	StreamInfoListener(Radio48648 radio, AudioItem audioItem) {
		this.radio = radio;
		this.item = audioItem;
	}

	@Override
	public final void onTrackInfo(StreamInfo streamInfo) {
		this.radio.removeDialog(3);
		this.radio.pendingTrackItem = null;
		if (streamInfo == null || streamInfo == StreamInfo.empty()) {
			this.radio.trackInfoTitle = this.item.getTitle();
			this.radio.trackInfoShoutcast = "";
		} else {
			String separator = System.getProperty("line.separator");
			// Example: item title Jazz FM with song title Blue Train gives Jazz FM, an empty line,
			// then Blue Train, because two separators are appended. An empty song title leaves the
			// item title alone.
			if (streamInfo.getSongTitle().length() > 0) {
				StringBuilder stringBuilder = new StringBuilder(String.valueOf(this.item.getTitle()));
				stringBuilder.append(separator).append(separator).append(streamInfo.getSongTitle());
				this.radio.trackInfoTitle = stringBuilder.toString();
			} else {
				this.radio.trackInfoTitle = this.item.getTitle();
			}
			StringBuilder stringBuilder = new StringBuilder();
			// Any nonzero status reads as online, zero as offline.
			if (streamInfo.getStatus() != 0) {
				stringBuilder.append(this.radio.getString(R.string.metadata_status_online)).append(separator);
			} else {
				stringBuilder.append(this.radio.getString(R.string.metadata_status_offline)).append(separator);
			}
			// Current and unique listener counts share one formatted string. Every summary line
			// except the final bitrate line ends in a separator, so the text has no trailing
			// break.
			stringBuilder.append(this.radio.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners()) })).append(separator);
			stringBuilder.append(this.radio.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(streamInfo.getPeakListeners()) })).append(separator);
			stringBuilder.append(this.radio.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(streamInfo.getMaxListeners()) })).append(separator);
			stringBuilder.append(this.radio.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(streamInfo.getBitrate()) }));
			this.radio.trackInfoShoutcast = stringBuilder.toString();
		}
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoImage = this.item.getImage();
		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		this.radio.trackInfoTask = null;
		this.radio.showDialog(2);
		Analytics.sendTrackerEvent("Radio", "Show Track Info", "7.html");
	}
}
