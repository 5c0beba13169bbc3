package com.mivorio.dev315366.app311032;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the map kept in the app's private file FILENAME and broadcasts LOADED with it as
 * AUDIO_CACHE (an empty map while no such file exists yet), or ERROR when the file cannot be read.
 */
public class AudioCacheLoader extends IntentService
{
	public AudioCacheLoader()
	{
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
		Intent broadcast = new Intent("com.mivorio.dev315366.app311032.AudioCacheLoader.broadcast.LOADED");
		try
		{
			AudioCacheMap cache = new AudioCacheMap();
			// A missing file is not an error: LOADED goes out with an empty map.
			if (this.getFileStreamPath(filename).exists())
			{
				DataInputStream in = new DataInputStream(new BufferedInputStream(this.openFileInput(filename)));
				try
				{
					cache.readFrom(in);
				}
				finally
				{
					in.close();
				}
			}
			broadcast.putExtra("com.mivorio.dev315366.app311032.extra.AUDIO_CACHE", cache);
		}
		catch (IOException | IllegalArgumentException e)
		{
			// An ERROR broadcast carries no AUDIO_CACHE extra.
			broadcast.setAction("com.mivorio.dev315366.app311032.AudioCacheLoader.broadcast.ERROR");
		}
		// A receiver's filter must list CATEGORY_DEFAULT, because every category on the intent has
		// to match.
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The file name goes out with both outcomes, so receivers can tell which request it
		// answers.
		broadcast.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
		this.sendBroadcast(broadcast);
	}
}
