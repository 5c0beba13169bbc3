package com.mivorio.dev315366.app311032;

/**
 * Told by the cache of every change of an item's state.
 */
interface CacheListener
{
	/**
	 * Called with the track's uri and the state it has just entered.
	 */
	void onStatusChange(String uri, CacheState status);
}
