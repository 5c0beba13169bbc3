package com.mivorio.dev315366.app311032;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service for Radio48637 and sets its own cache file.
 */
final class RadioCacheServiceConnection3
	implements ServiceConnection
{
	final Radio48637 radio;
	
	RadioCacheServiceConnection3(Radio48637 arg1)
	{
		radio = arg1;
	}
	
	@Override
	public void onServiceConnected(ComponentName arg1, IBinder arg2)
	{
		AudioCacheService sample = (AudioCacheService) ((ServiceBinder)arg2).getService();
		radio.audioCacheService = sample;
		// serviceBusy is true while the cache service is bound.
		radio.serviceBusy = true;
		// A file name apart from Radio48636's keeps the two caches separate.
		radio.audioCacheService.setCacheFile("Radio48637_cache.dat");
		Radio48637.access$4400();
	}
	
	@Override
	public void onServiceDisconnected(ComponentName arg1)
	{
		radio.serviceBusy = false;
		Radio48637.access$7100(radio);
		Radio48637.access$4400();
	}
}
