/*
 * Turns stream status info for one item into the Radio48620 screen's track-info text, swaps dialog
 * id 3 for dialog id 2 and logs an event. A null or empty result gives only the item title.
 * Otherwise the song title is added and five status lines are built from resource strings: status,
 * current and unique listeners, peak, maximum and bitrate. Artist, album and year are always
 * blanked.
 */
package com.mivorio.dev315366.app311032;

final class ShoutcastInfoListenerAlt implements TrackInfoListener {
	final Radio48620 radio;
	final AudioItem item;

	ShoutcastInfoListenerAlt(Radio48620 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(StreamInfo streamInfo) {
		this.radio.removeDialog(3);
		this.radio.pendingTrack = null;
		// The empty case is an identity check against StreamInfo.empty(), so a distinct but equal
		// empty object takes the other branch.
		if(streamInfo == null || streamInfo == StreamInfo.empty()) {
			this.radio.trackInfoTitle = this.item.getTitle();
			this.radio.trackInfoShoutcast = "";
		}
		else {
			String property = System.getProperty("line.separator");
			if(streamInfo.getSongTitle().length() > 0) {
				// For title A and song B the result is A, two separators, then B, leaving a blank
				// line between them.
				this.radio.trackInfoTitle = this.item.getTitle() + property + property + streamInfo.getSongTitle();
			}
			else {
				this.radio.trackInfoTitle = this.item.getTitle();
			}
			// A status of 0 reads as offline; any other value reads as online.
			this.radio.trackInfoShoutcast = (streamInfo.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline)) + property +
					this.radio.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()) + property +
					this.radio.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()) + property +
					this.radio.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()) + property +
					this.radio.getString(R.string.metadata_bitrate, streamInfo.getBitrate());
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
