package com.mivorio.dev315366.app311032;

/**
 * Resets a track's cache entry once its file is deleted, as AudioCacheService.deleteItem does for a
 * file already gone, and broadcasts the outcome.
 */
final class DeleteCompleteListener
{
	final AudioCacheService service;
	final String uri;
	final String path;

	DeleteCompleteListener(AudioCacheService service, String uri, String path)
	{
		this.service = service;
		this.uri = uri;
		this.path = path;
	}

	void onDeleteComplete(boolean deleted)
	{
		// The entry is reset only when the file really went. Otherwise the cache state stays as it
		// is, and only a file error goes out.
		if (deleted)
		{
			this.service.setCached(this.uri, false);
			this.service.setStatus(this.uri, CacheState.READY);
			this.service.broadcastDeleted(this.uri, this.path);
		}
		else
			this.service.broadcastFileError(this.path);
	}
}
