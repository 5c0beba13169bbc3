package com.mivorio.dev315366.app311032;

/**
 * Where a track stands in the audio cache: its download and, once it is the current track, its
 * playback.
 */
enum CacheState
{
	/**
	 * PLAYING to STOPPED follow the player. The values before them follow the download.
	 */
	NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
}
