/*
 * Runs playlist work as an IntentService: LOAD reads a stored playlist and keeps it only if it is
 * fresh enough, EXPAND rebuilds the current playlist with tracks from four string-array resources
 * and can then save it, and SAVE writes the current playlist to a file. Intents are handled one at
 * a time on the service's worker thread, while a CANCEL intent is caught earlier in onStartCommand
 * and flags the running store or builder so the worker sees it. The resulting playlist lives in a
 * static field that other classes read, and every status change is written to shared preferences
 * so the static queries can read it from any context. Results leave as broadcasts, and the ERROR
 * broadcast carries the status name.
 */
package com.mivorio.dev315366.app311032;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio48645_PlaylistManager extends IntentService
{
	/**
	 * Static, so it outlives one service instance and is what getPlaylist hands to other classes;
	 * this class sets it only after a successful load or expansion.
	 */
	private static Playlist playlist;
	/**
	 * Written on the worker thread but flagged from onStartCommand and onDestroy on the main
	 * thread, which is why these fields are volatile.
	 */
	private volatile PlaylistStorage store;
	private volatile PlaylistBuilder expander;
	/**
	 * Set by CANCEL and never cleared in this class; checked before load results are reported and
	 * before expansion starts.
	 */
	private volatile boolean cancelled;
	/**
	 * Mirrors the last value given to setStatus; broadcastError and the NOT_LOADED broadcast read
	 * it, so the status must be set before either is sent.
	 */
	private volatile PlaylistStatus status; 

	public Radio48645_PlaylistManager()
	{
		super("Radio48645_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		// The store is cancelled only when status is not SAVING, so a save under way is allowed to
		// finish while the service is destroyed.
		if ((status != PlaylistStatus.SAVING) &&
		   (store != null) &&
		   (store.isPending() || store.isRunning()))
		{
			store.state = TaskState.CANCELLED;
		}
		if ((expander != null) &&
		   (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev315366.app311032.Radio48645.PlaylistManager.action.LOAD".equals(action))
			{
				Playlist pl = null;
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
				// The age limit defaults to 86400000 ms, which is 24 hours; zero or less turns the
				// freshness check off in loadPlaylist.
				final long maxAge = intent.getLongExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (filename != null && !"".equals(filename))
				{
					pl = loadPlaylist(filename, maxAge);
					// Any of the three signals, the CANCEL flag or either task marked cancelled,
					// turns the outcome into CANCELLED_LOADING, even if a playlist was read.
					if (!cancelled &&
					   (store == null || !store.isCancelled()) &&
					   (expander == null || !expander.isCancelled()))
					{
						// A null result covers STALE, NOT_FOUND and ERROR_LOADING, and also a
						// failed store, which leaves LOADING; the status extra tells receivers
						// which.
						if (pl == null)
						{
							// Send broadcast message that the playlist could not be loaded
							final Intent messageIntent = new Intent();
							messageIntent.setAction("com.mivorio.dev315366.app311032.Radio48645.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
							messageIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS", status.name());
							messageIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(messageIntent);
						}
						else if (pl != null)
						{
							// Send broadcast message that the playlist has been stored in the service
							final Intent messageIntent = new Intent();
							messageIntent.setAction("com.mivorio.dev315366.app311032.Radio48645.PlaylistManager.broadcast.PLAYLIST_LOADED");
							messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist is stored before the broadcast goes out, so a receiver
							// calling getPlaylist already sees it.
							setPlaylist(pl);
							messageIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(messageIntent);
						}
					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else
				{
					// A null or empty filename is rejected before any storage is touched.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.mivorio.dev315366.app311032.Radio48645.PlaylistManager.action.EXPAND".equals(action))
			{
				boolean savePlaylist = false;
				Playlist pl = null;
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist currentPlaylist = getPlaylist();
				if (currentPlaylist != null)
				{
					final String playlistId = currentPlaylist.getId();
					// A missing extra leaves id 0, and getStringArray throws
					// Resources.NotFoundException for it, so all four ids must be supplied.
					final int filesResourceId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResourceId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descrsResourceId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int typesResourceId = intent.getIntExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");

					// A null filename passes the empty check, so the flag can be true;
					// savePlaylist then rejects the name and reports ERROR_SAVING.
					savePlaylist = (!"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					if (!cancelled)
					{
						if (currentPlaylist != null)
						{
							final Resources resources = getResources();
							if (resources != null)
							{
								// Kept in a field so a cancel can reach it while addTracks and
								// build run; it copies the id, name and descriptive fields of the
								// playlist being expanded.
								expander = new PlaylistBuilder(currentPlaylist.getId(), currentPlaylist.getName());
								if (expander != null)
								{
									final String[] filesArray = resources.getStringArray(filesResourceId);
									final String[] titlesArray = resources.getStringArray(titlesResourceId);
									final String[] descrsArray = resources.getStringArray(descrsResourceId);
									final String[] typesArray = resources.getStringArray(typesResourceId);
									pl = expander
										 .setDescription(currentPlaylist.getDescription()).setAuthor(currentPlaylist.getAuthor()).setImageUrl(currentPlaylist.getImageUrl()).setLink(currentPlaylist.getLink())
										 .addTracks(filesArray, titlesArray, descrsArray, typesArray)
										 .build();
								}
							}
						}
					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.getId());
						// Returning here skips the checks below, because no builder was created
						// for this intent.
						return;
					}
					// A cancel that arrived during building wins over a built result, so pl is
					// neither stored nor saved.
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (pl != null)
					{
						setStatus(PlaylistStatus.EXPANDED);

						// Send broadcast message that the playlist has been expanded
						if (pl != null)
						{
							final Intent messageIntent = new Intent();
							messageIntent.setAction("com.mivorio.dev315366.app311032.Radio48645.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the shared one that this EXPAND
							// started from.
							setPlaylist(pl);
							messageIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.PLAYLIST_ID", pl.getId());
							sendBroadcast(messageIntent);
						}

						// Saving runs only after the EXPANDED broadcast, so receivers learn of the
						// expansion first and a save failure arrives as a separate ERROR
						// broadcast.
						if (savePlaylist)
						{
                            savePlaylist(pl, filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
            }
            else if ("com.mivorio.dev315366.app311032.Radio48645.PlaylistManager.action.SAVE".equals(action))
            {
            	setStatus(PlaylistStatus.SAVING);
            	final String filename = intent.getStringExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME");
            	// With no current playlist or no filename, savePlaylist reports ERROR_SAVING.
            	savePlaylist(getPlaylist(), filename);
            }
			else if ("com.mivorio.dev315366.app311032.Radio48645.PlaylistManager.action.CANCEL".equals(action))
			{
				// already processed in onStartCommand()
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			// Handled here on the main thread because the worker may be busy with earlier intents;
			// the intent is still passed to super, which queues it for onHandleIntent.
			if ("com.mivorio.dev315366.app311032.Radio48645.PlaylistManager.action.CANCEL".equals(action))
			{
				cancelled = true;
				if (store != null)
				{
					store.state = TaskState.CANCELLED;
				}
				if (expander != null)
				{
					expander.cancel();
				}
				// Asks the service to stop, after which onDestroy runs its own cancellation
				// checks.
				stopSelf();
			}

		}
		return super.onStartCommand(intent, flags, startId);
	}

	static PlaylistStatus readStatus(final ContextWrapper context)
	{
		PlaylistStatus s = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev315366.app311032.Radio48645.PlaylistManager", Context.MODE_PRIVATE);
		// Before any status is written the key is absent and UNKNOWN is returned; a stored string
		// that is not a PlaylistStatus name makes valueOf throw IllegalArgumentException.
		if (prefs != null && prefs.contains("STATUS"))
		{
			s = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return s;
	}

	static Playlist getPlaylist()
	{
		return playlist;
	}

	static void setPlaylist(final Playlist playlist)
	{
		Radio48645_PlaylistManager.playlist = playlist;
	}

	private void savePlaylist(final Playlist pl, final String filename)
	{
		// Starts true so every path that skips the save, a null playlist, a null or empty
		// filename, or an IOException, ends in ERROR_SAVING.
		boolean error = true;
		if (pl != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			// Kept in a field so CANCEL can mark it, although onDestroy leaves it alone while
			// status is SAVING.
			store = new PlaylistStorage(pl);
			try
			{
				if (store != null)
				{
					store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					error = false;

					// Send broadcast message that the playlist has been stored
					final Intent messageIntent = new Intent();
					messageIntent.setAction("com.mivorio.dev315366.app311032.Radio48645.PlaylistManager.broadcast.PLAYLIST_SAVED");
					messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
					messageIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(messageIntent);
				}
			}
			catch (final IOException e)
			{
				error = true;
				e.printStackTrace();
			}
		}
		if (error)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	private Playlist loadPlaylist(final String filename, final long maxAge)
	{
		Playlist pl = null;

		store = new PlaylistStorage();
		if (store != null)
		{
			try
			{
				// Taken before load, so reading time does not count toward the age. With maxAge
				// 86400000 and a timestamp 3600000 ms before now, age is 3600000 and the playlist
				// is FRESH; a timestamp after now gives a negative age and STALE.
				final long now = System.currentTimeMillis();
				store.load(this, filename);
				// A cancelled or failed load returns null and leaves the status at LOADING.
				if (!store.isCancelled() &&
					!store.isFailed())
				{
					long age = now - store.timestamp;
					if (maxAge <= 0 ||
						((age >= 0) && (age <= maxAge)))
					{
						pl = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
			}
			catch (final FileNotFoundException e)
			{
				// Caught ahead of IOException because it is a subclass of it; a missing file gets
				// its own NOT_FOUND status.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (final IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return pl;
	}

	// Keeps the current status and also stores it in the shared preferences, where readStatus() finds it.
	private void setStatus(final PlaylistStatus status)
	{
		this.status = status;
		final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app311032.Radio48645.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			final SharedPreferences.Editor ed = prefs.edit();
			if (ed != null)
			{
				ed.putString("STATUS", status.name());
				// commit writes synchronously, so readStatus sees the new value once this returns.
				ed.commit();
			}
		}
	}
	
	private void broadcastError(final String filename, final String playlistID)
	{
		// Send broadcast message related to the error condition
		final Intent messageIntent = new Intent();
		messageIntent.setAction("com.mivorio.dev315366.app311032.Radio48645.PlaylistManager.broadcast.ERROR");
		messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
		messageIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
		{
			messageIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistID != null)
		{
			messageIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		}
		sendBroadcast(messageIntent);
	}

	static boolean isExpanding(final ContextWrapper context)
	{
		// Reads the stored status, so callers need no reference to the running service.
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(final ContextWrapper context)
	{
		PlaylistStatus s = readStatus(context);
		return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper context)
	{
		PlaylistStatus s = readStatus(context);
		return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
	}
}
