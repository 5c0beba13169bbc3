package com.mivorio.dev315366.app311032;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads FROM_URI to TO_PATH over HTTP, one request after another on a worker thread, and
 * broadcasts DOWNLOADING, then DOWNLOADED, CANCELLED or ERROR. An answer of one of the
 * UNACCEPTABLE_MIME_TYPES is an error; an existing file is kept unless OVERWRITE is set. CANCEL
 * stops the download of its FROM_URI and deletes the part written.
 */
public class FileDownloader extends Service
{
	public static final String ACTION_CANCEL = "com.mivorio.dev315366.app311032.FileDownloader.action.CANCEL";
	static final String BROADCAST = "com.mivorio.dev315366.app311032.FileDownloader.broadcast.";

	/**
	 * A single thread runs the downloads one at a time, in the order they were asked for.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private final Handler handler = new Handler();
	/**
	 * Synchronized because the main thread writes it while the worker reads it.
	 */
	private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * running is only changed on the main thread, in onStartCommand and through handler, so it
	 * needs no lock.
	 */
	private int running;
	/**
	 * stopSelf(lastStartId) stops the service only if no newer start has come in since.
	 */
	private int lastStartId;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId)
	{
		this.lastStartId = startId;
		String uri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
		if (ACTION_CANCEL.equals(intent.getAction()))
		{
			this.cancelled.add(uri);
			// With nothing in flight there is nothing left to cancel, so the service stops at
			// once.
			if (this.running == 0)
				this.stopSelf(startId);
		}
		else
		{
			// A fresh request clears an earlier cancel of the same uri, so it isn't stopped
			// straight away.
			this.cancelled.remove(uri);
			this.running++;
			this.worker.execute(new Runnable()
			{
				@Override
				public void run()
				{
					download(intent);
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if (--running == 0)
								stopSelf(lastStartId);
						}
					});
				}
			});
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		this.worker.shutdown();
	}

	void download(Intent intent)
	{
		String uri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
		String path = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
		boolean autoplay = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false);
		File file = new File(path);
		// An existing file is reported as DOWNLOADED without being fetched.
		if (file.exists() && !intent.getBooleanExtra(AudioCacheService.EXTRA_OVERWRITE, false))
		{
			this.broadcast("DOWNLOADED", uri, path, autoplay, null);
			return;
		}

		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new URL(uri).openConnection();
			connection.setRequestProperty("Accept", intent.getStringExtra("com.mivorio.dev315366.app311032.extra.ACCEPT_HEADER"));
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
			String type = connection.getContentType();
			ArrayList<String> refused = intent.getStringArrayListExtra("com.mivorio.dev315366.app311032.extra.UNACCEPTABLE_MIME_TYPES");
			// Parameters are cut and the case lowered: "Audio/MPEG; charset=x" becomes
			// "audio/mpeg". Refused types must be listed in lower case.
			if (type != null && refused != null && refused.contains(type.split(";")[0].trim().toLowerCase()))
				throw new IOException("Unacceptable content type " + type);

			this.broadcast("DOWNLOADING", uri, path, autoplay, null);
			// Since Android 11 only the system creates the app's folder on external storage, which
			// getExternalCacheDir does; the cache folder is made inside it.
			this.getExternalCacheDir();
			file.getParentFile().mkdirs();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try
			{
				byte[] buffer = new byte[8192];
				int count;
				// The cancel mark is checked before each read of up to 8192 bytes, so a cancel
				// takes effect within one buffer.
				while (!this.cancelled.contains(uri) && (count = in.read(buffer)) != -1)
					out.write(buffer, 0, count);
			}
			finally
			{
				out.close();
				in.close();
			}

			// remove also clears the mark, so a later request for this uri isn't cancelled by it.
			if (this.cancelled.remove(uri))
			{
				file.delete();
				this.broadcast("CANCELLED", uri, path, autoplay, null);
			}
			else
				this.broadcast("DOWNLOADED", uri, path, autoplay, null);
		}
		catch (IOException e)
		{
			// Any failure deletes the file. With OVERWRITE this also removes the old copy, even if
			// nothing new was written.
			file.delete();
			this.broadcast("ERROR", uri, path, autoplay, e.getMessage());
		}
		finally
		{
			if (connection != null)
				connection.disconnect();
		}
	}

	private void broadcast(String what, String uri, String path, boolean autoplay, String errorMessage)
	{
		// The action is BROADCAST plus the outcome, for example BROADCAST + "DOWNLOADED".
		Intent broadcast = new Intent(BROADCAST + what);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(AudioCacheService.EXTRA_FROM_URI, uri);
		broadcast.putExtra(AudioCacheService.EXTRA_TO_PATH, path);
		broadcast.putExtra(AudioCacheService.EXTRA_AUTOPLAY, autoplay);
		broadcast.putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, errorMessage);
		this.sendBroadcast(broadcast);
	}
}
