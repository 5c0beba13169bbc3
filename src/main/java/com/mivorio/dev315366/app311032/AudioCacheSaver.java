package com.mivorio.dev315366.app311032;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map it is given to the app's private file FILENAME and broadcasts SAVED,
 * or ERROR when the file cannot be written.
 */
public class AudioCacheSaver extends IntentService
{
	public AudioCacheSaver()
	{
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
		AudioCacheMap cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev315366.app311032.extra.AUDIO_CACHE");
		String result = "SAVED";
		try
		{
			// MODE_PRIVATE truncates the old file. A write that fails partway leaves it short, and
			// the loader then reports ERROR.
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(this.openFileOutput(filename, MODE_PRIVATE)));
			try
			{
				cache.writeTo(out);
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException e)
		{
			result = "ERROR";
		}

		Intent broadcast = new Intent("com.mivorio.dev315366.app311032.AudioCacheSaver.broadcast." + result);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The file name is echoed so receivers can match the request.
		broadcast.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
		this.sendBroadcast(broadcast);
	}
}
