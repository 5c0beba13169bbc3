/*
 * Callback interface that receives a StreamInfo describing a track.
 */
package com.mivorio.dev315366.app311032;

public interface TrackInfoListener {
	void onTrackInfo(StreamInfo info);
}
