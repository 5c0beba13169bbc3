package com.mivorio.dev315366.app311032;

/**
 * Broadcasts the state changes of a cache that AudioCacheLoader read.
 */
final class LoaderCacheListener implements CacheListener
{
	final AudioCacheService$AudioCacheLoaderReceiver receiver;

	LoaderCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver)
	{
		this.receiver = receiver;
	}

	@Override
	public void onStatusChange(String uri, CacheState status)
	{
		// Forwards every change, unfiltered, to the service that owns the receiver.
		this.receiver.service.broadcastStatusChange(uri, status);
	}
}
