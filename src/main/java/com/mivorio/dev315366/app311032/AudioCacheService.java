/*
 * An Android service, both started and bound, that owns the audio cache map, delegates per-item
 * queries to it, and drives three helper services (saver, loader and file downloader) through
 * intents. It learns their outcomes through three receivers registered in onCreate and
 * unregistered in onDestroy. The fields saving/savingFile, loading/loadingFile, loadedFile and
 * pendingFile, which those receivers also write, track the one save and the one load in flight.
 * requestCache switches files by saving the current cache first and leaving the saver receiver to
 * load the pending one. onDestroy saves the loaded file and drops the map, after which the
 * delegating methods return empty defaults.
 */
package com.mivorio.dev315366.app311032;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements PlaylistLoader
{
	//	BROADCASTS			
	public final static String BROADCAST_DOWNLOADED = "com.mivorio.dev315366.app311032.AudioCache.broadcast.DOWNLOADED";
	public final static String BROADCAST_DOWNLOADING = "com.mivorio.dev315366.app311032.AudioCache.broadcast.DOWNLOADING";
	public final static String BROADCAST_STATUS_CHANGE = "com.mivorio.dev315366.app311032.AudioCache.broadcast.STATUS_CHANGE";
	public final static String BROADCAST_DELETED = "com.mivorio.dev315366.app311032.AudioCache.broadcast.DELETED";
	public final static String BROADCAST_ALREADY_IN_CACHE = "com.mivorio.dev315366.app311032.AudioCache.broadcast.ALREADY_IN_CACHE";
	public final static String BROADCAST_ERROR = "com.mivorio.dev315366.app311032.AudioCache.broadcast.ERROR";	
	public final static String BROADCAST_LOADED = "com.mivorio.dev315366.app311032.AudioCache.broadcast.LOADED";
	public final static String BROADCAST_SAVED = "com.mivorio.dev315366.app311032.AudioCache.broadcast.SAVED";
	public final static String BROADCAST_CANCELLED = "com.mivorio.dev315366.app311032.AudioCache.broadcast.CANCELLED";

	//	ACTIONS						
	public static final String ACTION_START = "com.mivorio.dev315366.app311032.AudioCache.action.START";	
	public static final String ACTION_SAVE_CACHE = "com.mivorio.dev315366.app311032.AudioCache.action.SAVE_CACHE";
	public static final String ACTION_LOAD_CACHE = "com.mivorio.dev315366.app311032.AudioCache.action.LOAD_CACHE";
	public static final String ACTION_DOWNLOAD = "com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD";
	public static final String ACTION_DELETE = "com.mivorio.dev315366.app311032.AudioCache.action.DELETE";
	public static final String ACTION_SET_ITEM = "com.mivorio.dev315366.app311032.AudioCache.action.SET_ITEM";			

	//	EXTRAS
	public static final String BASE_EXTRA = "com.mivorio.dev315366.app311032.extra.";
	public static final String EXTRA_FROM_URI = "com.mivorio.dev315366.app311032.extra.FROM_URI";
	public static final String EXTRA_TO_PATH = "com.mivorio.dev315366.app311032.extra.TO_PATH";	
	public static final String EXTRA_OVERWRITE = BASE_EXTRA + "OVERWRITE";
	public static final String EXTRA_FILE = BASE_EXTRA + "FILE";
	public static final String EXTRA_AUTOPLAY = BASE_EXTRA + "AUTOPLAY";
	public static final String EXTRA_NEW_STATUS = BASE_EXTRA + "STATUS";       
	public static final String EXTRA_FILENAME = BASE_EXTRA + "FILENAME";	
	public static final String EXTRA_ERROR_MESSAGE = BASE_EXTRA + "ERROR_MESSAGE";

	/**
	 * Default file name for save and load requests whose intent carries no filename or an empty
	 * one.
	 */
	public static final String AUDIO_CACHE_FILENAME = "com.mivorio.dev315366.app311032_cache.dat";

	/**
	 * Only stored by setListener; it is not passed to the map, whose listener is set in onCreate
	 * and again by the loader receiver.
	 */
	CacheListener listener;

	/**
	 * Declared as the interface, but saveCache casts it to AudioCacheMap to parcel it. The loader
	 * receiver replaces it, and onDestroy sets it to null.
	 */
	PlaylistLoader cache;
	private final Handler handler;
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;	
	boolean saving;
	boolean loading;
	/**
	 * Name of the save or load in flight, "" when none; incoming results are matched against
	 * these, and a repeat request with the same name is dropped.
	 */
	String savingFile;
	String loadingFile;
	/**
	 * Name of the file whose contents are in cache; it stays "" until a load succeeds, and
	 * onDestroy saves to it.
	 */
	String loadedFile = "";
	/**
	 * File to load once the current save finishes, "" when no switch is queued.
	 */
	String pendingFile = "";	

	@Override
	public IBinder onBind(Intent intent)
	{
		return new ServiceBinder(this);
	}	

	public AudioCacheService()
	{
		this.cache = new AudioCacheMap();

		this.handler = new Handler();
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		// Returning true makes the system call onRebind instead of onBind for later clients after
		// all have unbound.
		return true;
	}

	@Override
	public void onCreate()
	{
		// The constructor already made a map, so this replaces it only when the field was nulled
		// or holds the EMPTY instance.
		if (this.cache == null || this.cache == AudioCacheMap.EMPTY)
			this.cache = new AudioCacheMap();

		// Attaches the service-side listener to whichever map is current at creation time.
		this.cache.setListener(new ServiceCacheListener(this));

		if (this.downloaderReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev315366.app311032.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev315366.app311032.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev315366.app311032.FileDownloader.broadcast.ERROR");			
			// The outgoing broadcasts of this service add the same default category.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);			
			if (this.downloaderReceiver != null)
				this.registerAppReceiver(this.downloaderReceiver, filter);
		}

		if (this.saverReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.mivorio.dev315366.app311032.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev315366.app311032.AudioCacheSaver.broadcast.ERROR");			
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);			
			if (this.saverReceiver != null)
			{
				this.registerAppReceiver(this.saverReceiver, filter);
				// The in-flight state is reset only when the receiver is newly registered, so a
				// repeated onCreate with receivers still set keeps the current state.
				this.saving = false;
				this.savingFile = "";
			}
		}

		if (this.loaderReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.mivorio.dev315366.app311032.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev315366.app311032.AudioCacheLoader.broadcast.ERROR");			
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);			
			if (this.loaderReceiver != null)
			{
				this.registerAppReceiver(this.loaderReceiver, filter);
				this.loading = false;
				this.loadingFile = "";
			}
		}		
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
	{
		// From API 33 this overload with RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out;
		// older releases take the two-argument form.
		if (Build.VERSION.SDK_INT >= 33)
			this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			this.registerReceiver(receiver, filter);
	}

	


	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{		
		String action = intent.getAction();
		if (action.equals(ACTION_START))
		{
			//	Intent taken care of in onCreate	
		}
		else if (action.equals(ACTION_SAVE_CACHE))
		{
			String filename = intent.getStringExtra(EXTRA_FILENAME);

			// A missing or empty name falls back to AUDIO_CACHE_FILENAME, and the load branch
			// below does the same.
			if (filename == null || filename.length() == 0)
				filename = AUDIO_CACHE_FILENAME;			
			this.saveCache(filename);
		}
		else if (action.equals(ACTION_LOAD_CACHE))
		{			
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			if (filename == null || filename.length() == 0)
				filename = AUDIO_CACHE_FILENAME;
			this.loadCache(filename);
		}
		else if (action.equals(ACTION_SET_ITEM))
		{			
			//	Nothing to do for this action
		}
		else if (action.equals(ACTION_DOWNLOAD))
		{
			String uri = intent.getStringExtra(EXTRA_FROM_URI);			
			// Both flags default to false when the caller omits them.
			boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, false);	
			boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
			this.download(uri, overwrite, autoplay);
		}
		else if (action.equals(ACTION_DELETE))
		{
			String uri = intent.getStringExtra(EXTRA_FROM_URI);
			this.deleteItem(uri);
		}

		// START_NOT_STICKY means the system does not recreate the service with a null intent after
		// killing it.
		return START_NOT_STICKY;		
	}

	private void saveCache(String filename)
	{
		//	Save the audio cache through the AudioCacheSaver service
		if (filename != null && filename.length() > 0 && this.cache != null)
		{
			// A second save of the file already being saved is dropped; savingFile is cleared by
			// every saver outcome, so the next save of that file goes through.
			if (!filename.equals(this.savingFile))
			{
				Intent intent = new Intent(this, AudioCacheSaver.class);
				// The whole map travels as a parcelable extra, so the saver works on its own copy
				// made at this point.
				intent.putExtra("com.mivorio.dev315366.app311032.extra.AUDIO_CACHE", (AudioCacheMap)cache);
				intent.putExtra(EXTRA_FILENAME, filename);    		

				this.saving = true;
				// These are set before startService so that a result arriving at any later point
				// finds the name to match.
				this.savingFile = filename;    		
				this.startService(intent);
			}
			//else save request is in progress
		}
	}

	@Override
	public void onDestroy()
	{
		if (this.downloaderReceiver != null)
		{
			this.unregisterReceiver(this.downloaderReceiver);
			this.downloaderReceiver = null;
		}    	

		if (this.saverReceiver != null)
		{
			this.unregisterReceiver(this.saverReceiver);
			this.saverReceiver = null;
			this.saving = false;
			this.savingFile = "";
		}

		if (this.loaderReceiver != null)
		{
			this.unregisterReceiver(this.loaderReceiver);
			this.loaderReceiver = null;
			this.loading = false;
			this.loadingFile = "";
		}		

		// The saver receiver is already unregistered, so the result of this final save is not
		// handled here. Clearing savingFile above keeps the save from being dropped as a
		// duplicate, and an empty loadedFile skips it.
		this.saveCache(this.loadedFile);

		if (this.cache != null)			
			this.cache.setListener(null);

		// From here on every delegating getter returns its empty default: "", false, NONE or an
		// empty item.
		this.cache = null;    	

	}	

	@Override
	public final String getPath(String uri)
	{
		return this.cache != null ? this.cache.getPath(uri) : "";	
	}

	@Override
	public final String getTempPath(String uri)
	{
		return this.cache != null ? this.cache.getTempPath(uri) : "";	
	}

	@Override
	public final String createPath(String uri)
	{
		return this.cache != null ? this.cache.createPath(uri) : "";
	}

	@Override
	public final String getDirectory()
	{
		return this.cache != null ? this.cache.getDirectory() : "";
	}

	@Override
	public final void setListener(CacheListener listener)
	{
		this.listener = listener;		
	}

	@Override
	public final boolean contains(String uri)
	{		
		return this.cache != null ? this.cache.contains(uri) : false;
	}

	//	Load the audio cache through the AudioCacheLoader service
	final void loadCache(String filename)
	{
		if (filename != null && filename.length() > 0 && cache != null)
		{
			// Same dedupe as saveCache: a load already running for this name is not restarted.
			if (!filename.equals(this.loadingFile))
			{
				Intent intent = new Intent(this, AudioCacheLoader.class);
				intent.putExtra(EXTRA_FILENAME, filename);   

				this.loading = true;
				this.loadingFile = filename;    		
				this.startService(intent);

				// A direct load of the queued file also consumes the queued switch, so the saver
				// receiver will not start it again.
				if (filename.equals(this.pendingFile))
					this.pendingFile = "";
			}
			//else load request is in progress
		}
	}

	public final void requestCache(String filename)
	{
		// Three cases: nothing is loaded yet, so load at once; a different file is loaded, so
		// queue the new file and save the old one first; the same file is loaded, so only cancel
		// any queued switch. Example: loadedFile "a", requestCache("b") sets pendingFile to "b"
		// and saves "a".
		if (filename != null && filename.length() > 0)
		{			
			if (this.loadedFile == null || this.loadedFile.length() == 0)			
				this.loadCache(filename);
			else if (!filename.equals(this.loadedFile))
			{
				//	Save the old cache first, then load this one
				this.pendingFile = filename;
				this.saveCache(this.loadedFile);
			}
			else
				this.pendingFile = "";

		}    	
	}



	@Override
	public final void setItem(String uri, int progress, CacheState state)
	{
		if (this.cache != null)
			this.cache.setItem(uri, progress, state);
	}


	@Override
	public final void setStatus(String uri, CacheState status)
	{
		if (this.cache != null)
			this.cache.setStatus(uri, status);
	}	


	@Override
	public final CacheState getStatus(String uri)
	{
		return this.cache != null ? this.cache.getStatus(uri) : CacheState.NONE;
	}

	@Override
	public final boolean isCached(String uri)
	{
		return this.cache != null ? this.cache.isCached(uri) : false;
	}


	@Override
	public final void setProgress(String uri, int progress)
	{		
		if (this.cache != null)
			this.cache.setProgress(uri, progress);
	}	

	@Override
	public final void setCached(String uri, boolean value)
	{		
		if (this.cache != null)
			this.cache.setCached(uri, value);
	}	

	@Override
	public final CacheItem getItem(String uri)
	{		
		return this.cache != null ? this.cache.getItem(uri) : CacheItem.empty();
	}	

	@Override
	public final void setPath(String uri, String path)
	{
		if (this.cache != null)
			this.cache.setPath(uri, path);
	}	

	//	Deletes the cached file of the item in the background.
	//	If the file no longer exists, the item is reset to READY.
	public final boolean deleteItem(String uri)
	{
		if (this.cache != null && uri != null && uri.length() > 0)
		{     		
			// Returns false when downloads are disabled or the item is not cached; otherwise it
			// returns true, even though the deletion may still be running in the background.
			if (PlaybackSettings.isDownloadAllowed() && this.cache.isCached(uri))
			{
				String path = this.cache.getPath(uri);
				if (path != null && path.length() > 0)
				{
					if (new File(path).exists())
					{
						// The task deletes in the background and reports to a listener built with
						// both the URI and the path.
						DeleteFileTask task = new DeleteFileTask(new DeleteCompleteListener(this, uri, path));					
						task.execute(path);
					}
					else
					{
						// The file is already gone, so the item is reset at once with no
						// background task.
						this.cache.setCached(uri, false);
						this.cache.setStatus(uri, CacheState.READY);
					}
				}
			}
			else
				return false;
		}
		else
			return false;

		return true;
	}	

	public final boolean download(String uri, boolean overwrite, boolean autoplay)
	{
		if (this.cache != null && uri != null && uri.length() > 0)
		{
			//	Report a file that is already in the cache instead of downloading it again
			if (!overwrite && this.cache.isCached(uri))
			{
				String cachedPath = this.cache.getPath(uri);
				if (new File(cachedPath).exists())
				{
					// Status goes back to READY and the path is reported via ALREADY_IN_CACHE
					// rather than DOWNLOADED, with autoplay passed through.
					this.cache.setStatus(uri, CacheState.READY);

					Intent broadcast = new Intent();
					broadcast.setAction(AudioCacheService.BROADCAST_ALREADY_IN_CACHE);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra(AudioCacheService.EXTRA_FROM_URI, uri);
					broadcast.putExtra(AudioCacheService.EXTRA_TO_PATH, cachedPath);
					broadcast.putExtra(AudioCacheService.EXTRA_AUTOPLAY, autoplay);
					this.sendBroadcast(broadcast);
					return true;
				}
			}

			// When downloads are disabled, the method returns false and leaves the item's status
			// unchanged.
			if (PlaybackSettings.isDownloadAllowed())
			{
				this.cache.setStatus(uri, CacheState.QUEUED);					
				File dir = new File(this.cache.getDirectory());
				// The result is ignored because mkdirs also returns false when the directory
				// already exists.
				dir.mkdirs();		

				String path = this.cache.createPath(uri);
				// The path is stored before the downloader starts, so getPath and the downloader
				// receiver see the target at once; the next lines read it back from the map.
				this.cache.setPath(uri, path);				

				Intent intent = new Intent(this, FileDownloader.class);
				intent.putExtra(EXTRA_FROM_URI, uri);
				intent.putExtra(EXTRA_TO_PATH, this.cache.getPath(uri));
				intent.putExtra("com.mivorio.dev315366.app311032.extra.ACCEPT_HEADER", "audio/*");			
				intent.putExtra(EXTRA_AUTOPLAY, autoplay);
				// The downloader always receives false, and the caller's overwrite flag only
				// decides whether the already-cached shortcut is skipped.
				intent.putExtra(EXTRA_OVERWRITE, false);
				ArrayList<String> mimeTypes = new ArrayList<String>();

				//	Reject servers that answer with a web page instead of audio
				mimeTypes.add("text/html");            			
				intent.putStringArrayListExtra("com.mivorio.dev315366.app311032.extra.UNACCEPTABLE_MIME_TYPES", mimeTypes);	

				this.startService(intent);
				return true;
			}
		}
		return false;
	}
	
	void broadcastDownloaded(String uri, String filename, boolean autoplay)
	{
		Intent broadcast = new Intent();			
		broadcast.setAction(AudioCacheService.BROADCAST_DOWNLOADED);			
		broadcast.addCategory(Intent.CATEGORY_DEFAULT); 		
		broadcast.putExtra(AudioCacheService.EXTRA_FROM_URI, uri);    			
		broadcast.putExtra(AudioCacheService.EXTRA_TO_PATH, filename);
		broadcast.putExtra(AudioCacheService.EXTRA_AUTOPLAY, autoplay);

		this.sendBroadcast(broadcast);    		
	}

	void broadcastDownloading(String uri, String filename)
	{
		Intent broadcast = new Intent();			
		broadcast.setAction(AudioCacheService.BROADCAST_DOWNLOADING);			
		broadcast.addCategory(Intent.CATEGORY_DEFAULT); 		
		broadcast.putExtra(AudioCacheService.EXTRA_FROM_URI, uri);    			
		broadcast.putExtra(AudioCacheService.EXTRA_TO_PATH, filename);

		this.sendBroadcast(broadcast);    		
	}	

	void broadcastDeleted(String uri, String path)
	{
		Intent broadcast = new Intent();			
		broadcast.setAction(AudioCacheService.BROADCAST_DELETED);			
		broadcast.addCategory(Intent.CATEGORY_DEFAULT); 		
		broadcast.putExtra(AudioCacheService.EXTRA_FROM_URI, uri);    			
		broadcast.putExtra(AudioCacheService.EXTRA_TO_PATH, path);    			

		this.sendBroadcast(broadcast); 		
	}	

	/**
	 * Puts the URI or name under EXTRA_FILE rather than EXTRA_FILENAME, like the other error
	 * broadcasts; broadcastError sends an empty EXTRA_FILE.
	 */
	void broadcastErrorMessage(String filename, String errorMessage)
	{
		Intent broadcast = new Intent();			
		broadcast.setAction(AudioCacheService.BROADCAST_ERROR);			
		broadcast.addCategory(Intent.CATEGORY_DEFAULT); 		

		broadcast.putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, errorMessage);
		broadcast.putExtra(AudioCacheService.EXTRA_FILE, filename);
		this.sendBroadcast(broadcast);    					
	}	

	void broadcastError()
	{
		Intent broadcast = new Intent();			
		broadcast.setAction(AudioCacheService.BROADCAST_ERROR);			
		broadcast.addCategory(Intent.CATEGORY_DEFAULT); 		
		broadcast.putExtra(AudioCacheService.EXTRA_FILE, "");
		this.sendBroadcast(broadcast);    					
	}	

	void broadcastFileError(String filename)
	{
		Intent broadcast = new Intent();			
		broadcast.setAction(AudioCacheService.BROADCAST_ERROR);			
		broadcast.addCategory(Intent.CATEGORY_DEFAULT); 		
		broadcast.putExtra(AudioCacheService.EXTRA_FILE, filename);
		this.sendBroadcast(broadcast);    					
	}	

	void broadcastLoaded(String filename)	
	{
		Intent broadcast = new Intent();			
		broadcast.setAction(AudioCacheService.BROADCAST_LOADED);			
		broadcast.addCategory(Intent.CATEGORY_DEFAULT); 		
		broadcast.putExtra(AudioCacheService.EXTRA_FILENAME, filename);    	
		this.sendBroadcast(broadcast);    			
	}	


	void broadcastSaved(String filename)
	{
		Intent broadcast = new Intent();			
		broadcast.setAction(AudioCacheService.BROADCAST_SAVED);			
		broadcast.addCategory(Intent.CATEGORY_DEFAULT); 		
		broadcast.putExtra(AudioCacheService.EXTRA_FILENAME, filename);

		this.sendBroadcast(broadcast);    					
	}

	void broadcastCancelled(String filename)
	{
		Intent broadcast = new Intent();			
		broadcast.setAction(AudioCacheService.BROADCAST_CANCELLED);			
		broadcast.addCategory(Intent.CATEGORY_DEFAULT); 		
		broadcast.putExtra(AudioCacheService.EXTRA_FILENAME, filename);

		this.sendBroadcast(broadcast);    			
	}

	void broadcastStatusChange(String uri, CacheState status)
	{
		Intent broadcast = new Intent();			
		broadcast.setAction(AudioCacheService.BROADCAST_STATUS_CHANGE);			
		broadcast.addCategory(Intent.CATEGORY_DEFAULT); 		
		// The status is sent as the enum constant's name, so a receiver can turn it back with
		// CacheState.valueOf.
		broadcast.putExtra(AudioCacheService.EXTRA_NEW_STATUS, status.name());
		broadcast.putExtra(AudioCacheService.EXTRA_FILE, uri);
		this.sendBroadcast(broadcast);    			
	}
	
	public final void cancelDownload(String uri)
	{
		if (this.cache != null && uri != null && uri.length() > 0)
		{
			CacheState status = this.cache.getStatus(uri);			
			// Only a DOWNLOADING item gets a cancel intent; for QUEUED or any other state nothing
			// is sent. The cancel result comes back as a CANCELLED broadcast, and the downloader
			// receiver turns it into a CANCELLED status.
			if (status != CacheState.QUEUED)
			{
				//	Currently downloading
				if (status == CacheState.DOWNLOADING)
				{
					//	We can only cancel downloads
					Intent intent = new Intent(FileDownloader.ACTION_CANCEL, null, this, FileDownloader.class);
					intent.putExtra(EXTRA_FROM_URI, uri);				
					this.startService(intent);
				}
			}
			//	else request is already in queue
		}    
	
	}


}
