package com.mivorio.dev315366.app311032;

/**
 * The cache's settings, fixed in this app: downloads are allowed, downloaded files are kept, and
 * queued tracks are not fetched without a request.
 */
final class PlaybackSettings
{
	static boolean isDownloadAllowed()
	{
		return true;
	}

	static boolean isCacheEnabled()
	{
		return true;
	}

	static boolean isAutoDownloadEnabled()
	{
		// Off, so a track is fetched only when a request asks for it.
		return false;
	}
}
