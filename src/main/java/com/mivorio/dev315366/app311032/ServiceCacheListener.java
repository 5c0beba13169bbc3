package com.mivorio.dev315366.app311032;

/**
 * Broadcasts the state changes of the cache the service started with.
 */
final class ServiceCacheListener implements CacheListener
{
	final AudioCacheService service;

	ServiceCacheListener(AudioCacheService service)
	{
		this.service = service;
	}

	@Override
	public void onStatusChange(String uri, CacheState status)
	{
		// Uri and status are passed on unchanged.
		this.service.broadcastStatusChange(uri, status);
	}
}
