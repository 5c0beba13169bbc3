package com.mivorio.dev315366.app311032;

/**
 * One track's entry in the audio cache. cached is set when a downloaded file stands for the track
 * (PlaylistLoader.setCached sets and clears it).
 */
final class CacheItem
{
	CacheState state = CacheState.NONE;
	int progress;
	String path = "";
	boolean cached;

	/**
	 * Each call gives a new entry: NONE, progress 0, an empty path, not cached.
	 */
	static CacheItem empty()
	{
		return new CacheItem();
	}

	CacheState getState()
	{
		return this.state;
	}

	boolean isCached()
	{
		return this.cached;
	}
}
