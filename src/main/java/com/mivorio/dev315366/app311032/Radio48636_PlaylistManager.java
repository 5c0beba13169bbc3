/*
 * Handles LOAD, EXPAND and SAVE intents in order on an IntentService worker thread, with CANCEL
 * intercepted on the main thread in onStartCommand. LOAD accepts a stored playlist only if its
 * timestamp is within a maximum age, EXPAND rebuilds the current playlist with tracks read from
 * string-array resources, and SAVE writes the current playlist out. The static currentPlaylist
 * carries the result of one step to the next, so EXPAND and SAVE depend on an earlier LOAD, EXPAND
 * or setCurrentPlaylist. Every status change goes through setStatus, which commits it to shared
 * preferences so static helpers can query it, and every outcome is broadcast.
 */
package com.mivorio.dev315366.app311032;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio48636_PlaylistManager extends IntentService {
	/**
	 * Extra keys are built from this prefix rather than SERVICE_PREFIX, so they match the other
	 * manager class in this package while this class's actions and broadcasts stay distinct.
	 */
	private static final String _P = "com.mivorio.dev315366.app311032.PlaylistManager";
	private static final String SERVICE_PREFIX = "com.mivorio.dev315366.app311032.Radio48636.PlaylistManager";
	private static final String ACTION_CANCEL = SERVICE_PREFIX + ".action.CANCEL";
	public static final String ACTION_LOAD = SERVICE_PREFIX + ".action.LOAD";
	public static final String ACTION_EXPAND = SERVICE_PREFIX + ".action.EXPAND";
	public static final String ACTION_SAVE = SERVICE_PREFIX + ".action.SAVE";
	public static final String EXTRA_FILENAME = _P + ".extra.FILENAME";
	public static final String EXTRA_MAX_AGE = _P + ".extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = _P + ".extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = _P + ".extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = _P + ".extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = _P + ".extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_PLAYLIST_ID = _P + ".extra.PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = _P + ".extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = _P + ".extra.STATUS";
	private static final String BROADCAST_PREFIX = SERVICE_PREFIX + ".broadcast.";
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	/**
	 * Name of the preferences file in which setStatus stores the status under "STATUS" and
	 * readStatus looks it up.
	 */
	private static final String SPNAME = "com.mivorio.dev315366.app311032.Radio48636.PlaylistManager";
	/**
	 * Static, so one playlist is shared by all instances in the process and survives between
	 * intents and after the service stops.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Set from the main thread and read on the worker thread, hence volatile; nothing here sets it
	 * back to false.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status;
	/**
	 * Held in a field so the main thread, in onStartCommand or onDestroy, can set its state to
	 * CANCELLED while the worker runs it.
	 */
	private volatile PlaylistStorage playlistFile;
	private volatile PlaylistBuilder expander;
	
	static Playlist getCurrentPlaylist()
	{	
		return currentPlaylist;
	}

	/**
	 * Produces a playlist only if the file's timestamp is no older than max_age, measured from
	 * when the load started; otherwise null, with the status saying why. max_age of 0 or less
	 * skips the age test. Example: max_age 3600000 and a file saved 90 minutes earlier give age
	 * 5400000, which exceeds it, so the status becomes STALE and null is returned.
	 */
	private Playlist loadPlaylist(String filename, long max_age)
	{
		Playlist pl = null;
		playlistFile = new PlaylistStorage();
		if (playlistFile != null)
		{
			try
			{				
				// Read before loading so the reading time is not counted as part of the file's
				// age.
				long now_ms = System.currentTimeMillis();
				playlistFile.load(this, filename);
				// A cancelled load leaves the status alone here; onHandleIntent then sees
				// playlistFile.isCancelled() and sets CANCELLED_LOADING.
				if (!playlistFile.isCancelled() && !playlistFile.isFailed())
				{
					long age = now_ms - playlistFile.timestamp;
					// A timestamp later than now gives a negative age, which is treated as STALE
					// whenever the age test applies.
					if (max_age <= 0 || (age >= 0 && age <= max_age))
					{
						pl = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else setStatus(PlaylistStatus.STALE);
				}
			}
			catch (FileNotFoundException e)
			{
				// Reported apart from other I/O errors so a missing file gives NOT_FOUND rather
				// than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return pl;
	}

	public Radio48636_PlaylistManager()
	{
		super("Radio48636_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}

	/**
	 * Any component can call this without the service running; it returns UNKNOWN until a status
	 * has been stored. The stored string is always a constant's name from setStatus, which valueOf
	 * requires.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = ctx.getSharedPreferences(SPNAME, MODE_PRIVATE);
		if (sp != null && sp.contains("STATUS")) status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return status;
	}

	static void setCurrentPlaylist(Playlist pl)
	{
		currentPlaylist = pl;
	}

	/**
	 * On success it broadcasts PLAYLIST_SAVED with the filename; a missing playlist, a null or
	 * empty filename, or an IOException ends in ERROR_SAVING plus an error broadcast. Setting
	 * SAVING before the write keeps onDestroy from cancelling it.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistStorage(playlist);
			if (playlistFile == null) return;
			try
			{
				playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent fBroadcast = new Intent();
				fBroadcast.setAction(BROADCAST_PLAYLIST_SAVED);
				fBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
				fBroadcast.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast (fBroadcast);
				return;
			}
			catch (IOException io_e)
			{
				io_e.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Updates the field used by broadcastError and commits synchronously, so readStatus sees the
	 * value once this returns.
	 */
	private void setStatus(PlaylistStatus new_status)
	{
		status = new_status;
		SharedPreferences sp = getSharedPreferences(SPNAME, MODE_PRIVATE);
		if (sp != null)
		{
			SharedPreferences.Editor spe = sp.edit();
			if (spe != null)
			{
				spe.putString("STATUS", new_status.name());
				spe.commit();
			}
		}
	}
	
	/**
	 * Uses the status field as the reason, so setStatus has to run first; null filename or id are
	 * simply left out of the intent.
	 */
	private void broadcastError(String filename, String playlist_id)
	{
		Intent fBroadcast = new Intent();
		fBroadcast.setAction(BROADCAST_ERROR);
		fBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
		fBroadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) fBroadcast.putExtra(EXTRA_FILENAME, filename);
		if (playlist_id != null) fBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
		sendBroadcast (fBroadcast);
	}
	
	static boolean isExpanding(ContextWrapper ctx)
	{
		return readStatus(ctx) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper ctx)
	{
		PlaylistStatus status = readStatus(ctx);
		return	status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper ctx)
	{
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		if (status != PlaylistStatus.SAVING) //We only attempt to cancel a download if we're not in SAVING mode
		{
			if (playlistFile != null) if (playlistFile.isPending() || playlistFile.isRunning()) playlistFile.state = TaskState.CANCELLED;
		}
		if (expander != null) if (expander.isPending() || expander.isRunning()) expander.cancel();
			
		super.onDestroy();
	}
	
	/**
	 * Intents are processed strictly one after another, so an EXPAND sent after a LOAD waits for
	 * that LOAD to finish and set currentPlaylist.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) //A LOAD action
			{
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long max_age = intent.getLongExtra(EXTRA_MAX_AGE, 86400000); //Default is 24 hours in milliseconds
				
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					Playlist loaded = loadPlaylist(filename, max_age);
	
					if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) //If the download or expansion was cancelled then broadcast a CANCELLED_LOADING status
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else //The load wasn't cancelled so we may continue
						if (loaded == null) //If the playlist loaded is null then broadcast a 'not loaded' message.
						{
							Intent fBroadcast = new Intent();
							fBroadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							fBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The status tells receivers why nothing loaded, for example
							// NOT_FOUND, STALE or ERROR_LOADING, or LOADING after a failure inside
							// PlaylistStorage.
							fBroadcast.putExtra(EXTRA_STATUS, status.name() );
							fBroadcast.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast (fBroadcast);
						}
						else //otherwise set the loaded playlist to be the current playlist, and broadcast a 'Playlist loaded' message
							if (loaded != null)
							{
								Intent fBroadcast = new Intent();
								fBroadcast.setAction(BROADCAST_PLAYLIST_LOADED);
								fBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// Replaced before broadcasting so receivers calling
								// getCurrentPlaylist get the newly loaded playlist.
								currentPlaylist = loaded;
								fBroadcast.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast (fBroadcast);
							}
				}
			}
			else if (ACTION_EXPAND.equals(action)) //An EXPAND action
			{
				setStatus(PlaylistStatus.EXPANDING);
				// A null shell leads to the final branch, ERROR_EXPANDING with no filename or id.
				Playlist shell = currentPlaylist;
				Playlist expanded = null;
				if (shell != null)
				{
					// Kept before building so each error broadcast below can name the playlist.
					String shell_id = shell.getId();
					// Each resource ID defaults to 0, which no resource has, so callers must pass
					// all four or getStringArray throws Resources.NotFoundException.
					int files = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0); 
	
					int track_types = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean save = false;
					// Only an empty string is excluded; a null filename with the save flag still
					// reaches savePlaylist and ends in ERROR_SAVING.
					if (!("".equals(filename))) if (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) save = true;
	
					if (cancelled) //If the expansion was cancelled then broadcast an error
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, shell.getId());
						return;
					}
					else if (shell != null) //Otherwise start creating an expander and start the expansion with all the required parameters
					{
						Resources res = getResources();
						if (res != null)
						{
							// The new playlist keeps the shell's id, name, description, image and
							// both modes, and gets its tracks from four parallel arrays read from
							// resources.
							expander = new PlaylistBuilder(shell.getId(), shell.getName());
							if (expander != null)
							{
								String file_urls[] = res.getStringArray(files);
								String track_titles[] = res.getStringArray(titles);
								String track_descriptions[] = res.getStringArray(descriptions);
								String track_type_names[] = res.getStringArray(track_types);
								expanded = expander.setDescription(shell.getDescription())
													.setImageUrl(shell.getImageUrl())
													.setPlaylistMode(shell.getPlaylistMode())
													.setRepeatMode(shell.getRepeatMode())
													.addTracks(file_urls, track_titles, track_descriptions, track_type_names)
													.build();
							}
						}
					}
					
					if (expander != null && expander.isCancelled())//Check to see whether the expansion was cancelled and broadcast an error if necessary
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, shell_id);
					}
					else //The expansion wasn't cancelled so we may continue.
						if (expanded == null) //If the expanded playlist is null then broadcast an error
						{
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, shell_id);
						}
						else
						{
							// If a save follows, the status then moves on to SAVING and then SAVED
							// or ERROR_SAVING.
							setStatus(PlaylistStatus.EXPANDED);
							if (expanded != null) //Otherwise make the expanded playlist into the current playlist and broadcast a 'Playlist Expanded' message
							{
								Intent fBroadcast = new Intent();
								fBroadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
								fBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = expanded;
								fBroadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
								sendBroadcast (fBroadcast);
						 	}
							
							if (save) savePlaylist(expanded, filename); //If the save flag was set then save the expanded playlist right away
						}
				}
				else //The current playlist is not set - broadcast an error
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}			
			else if (ACTION_SAVE.equals(action)) //A SAVE action
			{
				// If no playlist has been loaded or set, currentPlaylist is null and savePlaylist
				// reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action)) //A CANCEL action is handled in onStartCommand
			{
			}
		}
	}

	/**
	 * Runs on the main thread when each intent arrives, before queuing, so a CANCEL takes effect
	 * while earlier work is still running.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
		{
			// A queued EXPAND checks this flag and stops before building; a LOAD finishing
			// afterwards reports CANCELLED_LOADING.
			cancelled = true;
			if (playlistFile != null) playlistFile.state = TaskState.CANCELLED;
			if (expander != null) expander.cancel();
			// Called without a start ID, so the service stops even if more intents are queued, and
			// onDestroy runs.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
