package com.mivorio.dev315366.app311032;

/**
 * The audio cache: per track uri, its state, download progress, file path and whether a downloaded
 * file stands for it.
 */
interface PlaylistLoader
{
	String getPath(String uri);

	String getTempPath(String uri);

	String createPath(String uri);

	String getDirectory();

	void setListener(CacheListener listener);

	boolean contains(String uri);

	/**
	 * Sets progress and state together for one uri.
	 */
	void setItem(String uri, int progress, CacheState state);

	void setStatus(String uri, CacheState status);

	CacheState getStatus(String uri);

	boolean isCached(String uri);

	void setProgress(String uri, int progress);

	/**
	 * Marks whether a downloaded file stands for the uri.
	 */
	void setCached(String uri, boolean value);

	CacheItem getItem(String uri);

	void setPath(String uri, String path);
}
