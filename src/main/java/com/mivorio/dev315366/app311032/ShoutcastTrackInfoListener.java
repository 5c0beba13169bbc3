/*
 * Turns stream status info for one item into the Radio48619 screen's track-info text, swaps dialog
 * id 3 for dialog id 2 and logs an event. A null or empty result gives only the item title.
 * Otherwise the song title is appended and a status block is built from resource strings. Artist,
 * album and year are blanked in every case, since stream info does not supply them.
 */
package com.mivorio.dev315366.app311032;

final class ShoutcastTrackInfoListener implements TrackInfoListener {
	final Radio48619 radio;
	final AudioItem item;

	ShoutcastTrackInfoListener(Radio48619 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(StreamInfo streamInfo) {
		this.radio.removeDialog(3);
		this.radio.trackInfoItem = null;
		// The empty case is an identity check against StreamInfo.empty(), so a distinct but equal
		// empty object takes the other branch.
		if(streamInfo == null || streamInfo == StreamInfo.empty()) {
			this.radio.trackInfoTitle = this.item.getTitle();
			this.radio.trackInfoShoutcast = "";
		}
		else {
			String line_separator = System.getProperty("line.separator");
			if(streamInfo.getSongTitle().length() > 0) {
				// For title A and song B the result is A, two separators, then B, leaving a blank
				// line between them. An empty song title leaves the item title alone.
				this.radio.trackInfoTitle = this.item.getTitle() + line_separator + line_separator + streamInfo.getSongTitle();
			}
			else {
				this.radio.trackInfoTitle = this.item.getTitle();
			}

			// Five lines are joined by the platform separator with none at the end, so the block
			// holds four separators. A status of 0 reads as offline; any other value reads as
			// online.
			StringBuilder trackInfoBuilder = new StringBuilder();

			trackInfoBuilder.append((streamInfo.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline))).append(line_separator).append(this.radio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners())})).append(line_separator).append(this.radio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(streamInfo.getPeakListeners())})).append(line_separator).append(this.radio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(streamInfo.getMaxListeners())}))
					.append(line_separator).append(this.radio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(streamInfo.getBitrate())}));

			this.radio.trackInfoShoutcast = trackInfoBuilder.toString();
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
