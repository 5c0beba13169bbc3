/*
 * Handles playlist load, expand and save requests one at a time on the IntentService worker
 * thread, and reports each outcome as a broadcast with the default category. The last loaded or
 * expanded playlist is kept in a static field, so an expand or save request works on whatever an
 * earlier load or expand left there. Progress is recorded in the status field and also in a
 * private SharedPreferences file, which the static query methods read from any ContextWrapper. A
 * cancel request is caught in onStartCommand on the main thread, so it can flag and stop work that
 * is already running on the worker thread.
 */
package com.mivorio.dev315366.app311032;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio48633_PlaylistManager extends IntentService {
	
	/**
	 * Name of the SharedPreferences file holding the last status under the STATUS key; getStatus
	 * and setStatus must both use it.
	 */
	private static final String PLAYLIST_MANAGER_STATE = "com.mivorio.dev315366.app311032.Radio48633.PlaylistManager";
	private static final String STATUS = "STATUS";
	
	/**
	 * Request actions dispatched by onHandleIntent; CANCEL is acted on in onStartCommand instead.
	 */
	private static final String ACTION_LOAD = "com.mivorio.dev315366.app311032.Radio48633.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev315366.app311032.Radio48633.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev315366.app311032.Radio48633.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev315366.app311032.Radio48633.PlaylistManager.action.CANCEL";
	
	/**
	 * Broadcast actions sent to report the outcome of each request.
	 */
	private static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev315366.app311032.Radio48633.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app311032.Radio48633.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app311032.Radio48633.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev315366.app311032.Radio48633.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR = "com.mivorio.dev315366.app311032.Radio48633.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Extra keys lack the class-specific segment that the action strings carry.
	 */
	private static final String EXTRA_FILENAME = "com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_STATUS = "com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * Static, so it outlives a service instance that stops once its queue is empty; reads and
	 * writes are not synchronised.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * writes these fields on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistStorage playlistFile;
	private volatile PlaylistBuilder expander;
	/**
	 * Set only by a CANCEL request and never cleared, so it also affects every later request to
	 * this same instance.
	 */
	private volatile boolean cancelled;

	public Radio48633_PlaylistManager() {
		super("Radio48633_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored yet; a stored string that matches no enum
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper wrapper) {
		PlaylistStatus retval = PlaylistStatus.UNKNOWN;
		
		SharedPreferences state = wrapper.getSharedPreferences(PLAYLIST_MANAGER_STATE, 0);
    	
    	if (state != null) {
    		if (state.contains(STATUS)) {
    			retval = PlaylistStatus.valueOf(state.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
    		}
    	}
		return retval;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Radio48633_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Returns the stored playlist only when the load completed and the file is no older than
	 * maxAge; otherwise it returns null with the reason left in status. Example: with maxAge
	 * 86400000 and a timestamp 90000000 ms old, the result is STALE and null. A maxAge of zero or
	 * less skips the age check. A cancelled or failed load sets no status here, so it stays
	 * LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist result = null;
		playlistFile = new PlaylistStorage();
		if (playlistFile != null) {
			try {
            	
				// The time is read before loading, so the time the load takes is not counted
				// toward the file's age.
				long now = System.currentTimeMillis();
				
            	playlistFile.load(this, filename);
            	if ((playlistFile.isCancelled()) || (playlistFile.isFailed())) {
            		;
            	}
            	else {
            		// This is negative when the timestamp lies in the future, and that case counts
            		// as not fresh unless maxAge disables the check.
            		long lastModified = now - playlistFile.timestamp;
            		
            		if ((maxAge <= 0) || ((lastModified >= 0) && (lastModified <= maxAge))) {
                		result = playlistFile.getPlaylist(this);
                		setStatus(PlaylistStatus.FRESH);
            		}
            		else {
            			setStatus(PlaylistStatus.STALE);
            		}
            	}
            } catch (FileNotFoundException e1) {
            	setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e1) {
                e1.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
		}
		return result;
	}
	
	/**
	 * Writes the playlist under filename and broadcasts PLAYLIST_SAVED. A null playlist, a null or
	 * empty filename, or an IOException all fall through to ERROR_SAVING and an ERROR broadcast.
	 * Replacing playlistFile also changes which task onDestroy and a cancel will act on.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);

			playlistFile = new PlaylistStorage(playlist);
			if (playlistFile == null) {
				return;
			}
			try {
				playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent intent = new Intent();
				intent.setAction(ACTION_PLAYLIST_SAVED);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(intent);
				// Returning here skips the error path below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Invalid input or failed write
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * The field is set first so that broadcastError reads the new value; commit writes
	 * synchronously, so getStatus called from another component sees it once this returns.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		
		SharedPreferences state = getSharedPreferences(PLAYLIST_MANAGER_STATE, 0);
    	
    	if (state != null) {
    		SharedPreferences.Editor editor = state.edit();
    		if (editor != null) {
    			editor.putString(STATUS, newStatus.name());
    			editor.commit();
    		}
    	}
	}

	/**
	 * Carries the current status name so receivers can tell which stage failed; the filename and
	 * id extras are added only when they are not null.
	 */
	private void broadcastError(String filename, String id) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (id != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, id);
		}
		sendBroadcast(intent);
	}

	/**
	 * These read the persisted status rather than the field, so callers need no service instance.
	 */
	static boolean isExpanding(ContextWrapper wrapper) {
		return (getStatus(wrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = getStatus(wrapper);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = getStatus(wrapper);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	@Override
    public void onCreate() {
        super.onCreate();
    }
    
    /**
     * An unfinished storage task is marked cancelled unless a save is in progress, which lets a
     * save finish; a pending or running expansion is cancelled in every case.
     */
    @Override
    public void onDestroy() {
    	if ((status != PlaylistStatus.SAVING) && (playlistFile != null)) {
    		if ((playlistFile.isPending()) || (playlistFile.isRunning())) {
    			playlistFile.state = TaskState.CANCELLED;
    		}
    	}
    	
    	if (expander != null) {
    		if ((expander.isPending()) || (expander.isRunning())) {
    			expander.cancel();
    		}
    	}
    	
        super.onDestroy();
    }

    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null) {
    		String action = intent.getAction();
    		if (ACTION_CANCEL.equals(action)) {
    			cancelled = true;
    			
    	    	if (playlistFile != null) {
    	    		playlistFile.state = TaskState.CANCELLED;
    	    	}
    	    	
    	    	if (expander != null) {
    	    		expander.cancel();
    	    	}
    			
    	    	// stopSelf without a start id stops the service even with requests still queued;
    	    	// onDestroy then runs.
    	    	stopSelf();
    		}
    	}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			
			// Load playlist action
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// When the extra is absent, the maximum age defaults to one day.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				if ((filename == null) || ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// A cancel flag on the service or on either task turns the result into
					// CANCELLED_LOADING, even when a playlist was read.
					if ((!cancelled) && ((playlistFile == null) || (!playlistFile.isCancelled())) && ((expander == null) || (!expander.isCancelled()))) {
						if (playlist != null) {
							if (playlist != null) {
								Intent bc = new Intent();
								bc.setAction(ACTION_PLAYLIST_LOADED);
								bc.addCategory(Intent.CATEGORY_DEFAULT);
								
								// The shared playlist is replaced before the broadcast, so
								// receivers calling getCurrentPlaylist see the new one.
								setCurrentPlaylist(playlist);
								
								bc.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(bc);
							}
						}
						else {
							Intent bc = new Intent();
							bc.setAction(ACTION_PLAYLIST_NOT_LOADED);
							bc.addCategory(Intent.CATEGORY_DEFAULT);
							// Here status holds STALE, NOT_FOUND or ERROR_LOADING, or stays
							// LOADING after a failed load, telling receivers why nothing loaded.
							bc.putExtra(EXTRA_STATUS, status.name());
							bc.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(bc);
						}
					}
					else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
			}
			// Expand playlist action
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist expandedPlaylist = null;
				
				Playlist playlist = getCurrentPlaylist();
				if (playlist != null) {
					String currentId = playlist.getId();
					
					// Each id must name a string-array resource; an id that is absent from the
					// intent reads as 0.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	
					String saveAs = intent.getStringExtra(EXTRA_FILENAME);
					
					// Saving needs both the flag and a filename that is not empty; a null filename
					// passes this test and is then rejected in savePlaylist with ERROR_SAVING.
					boolean save = ((!("".equals(saveAs))) && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)));
					
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					}
					else {
						if (playlist != null) {
							Resources res = this.getResources();
							if (res != null) {
								// The builder keeps the current id and name, copies the
								// description, image, category and existing tracks, and then
								// appends tracks built from the four arrays.
								expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
								if (expander != null) {
									String[] files = res.getStringArray(filesResId);
									String[] titles = res.getStringArray(titlesResId);
									String[] description = res.getStringArray(descriptionsResId);
									String[] types = res.getStringArray(typesResId);
		
									expandedPlaylist = expander.setDescription(playlist.getDescription())
										.setImageUrl(playlist.getImageUrl())
										.setCategory(playlist.getCategory())
										.setTracks(playlist.getTracks())
										.addTracks(files, titles, description, types)
										.build();
								}
							}
						}
					}
					
					// A cancel that arrives during the build takes precedence over a non-null
					// result.
					if ((expander != null) && (expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentId);
					}
					else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
		
						if (expandedPlaylist != null) {
							Intent bc = new Intent();
							bc.setAction(ACTION_PLAYLIST_EXPANDED);
							bc.addCategory(Intent.CATEGORY_DEFAULT);
							
							setCurrentPlaylist(expandedPlaylist);
							
							bc.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
							sendBroadcast(bc);
						}
						
						// The save runs after the EXPANDED broadcast, so status then moves on to
						// SAVING and then SAVED or ERROR_SAVING.
						if (save) {
							savePlaylist(expandedPlaylist, saveAs);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, currentId);
					}
				}
				else {
					// Reached when no playlist has been loaded or set yet.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			// Save playlist action
			else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again for valid input; with no current playlist, status
				// goes straight to ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
			}
			// Cancel playlist manager action (handled in onStartCommand)
			else if (ACTION_CANCEL.equals(action)) {
				;
			}
		}
	}
}
