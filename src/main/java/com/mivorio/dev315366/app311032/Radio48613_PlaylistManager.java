/*
 * Runs playlist work in the background for intents sent to this service. LOAD reads a saved
 * playlist and checks its age, EXPAND rebuilds the current playlist with tracks from string-array
 * resources, and SAVE writes the current playlist to a file. Each outcome is reported as a
 * broadcast. Each status change is also stored as a PlaylistStatus in private SharedPreferences,
 * so other components can poll it through readStatus and the is… helpers. The loaded or expanded
 * playlist is kept in a static field, so LOAD or setPlaylist must run before EXPAND or SAVE has
 * anything to work on. CANCEL is handled in onStartCommand on the calling thread, setting volatile
 * flags that the worker checks after its long steps.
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

public class Radio48613_PlaylistManager extends IntentService {

	/**
	 * The action string picks the branch in onHandleIntent; an intent with any other action does
	 * nothing there.
	 */
	public static final String ACTION_LOAD = "com.mivorio.dev315366.app311032.Radio48613.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.mivorio.dev315366.app311032.Radio48613.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.mivorio.dev315366.app311032.Radio48613.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.mivorio.dev315366.app311032.Radio48613.PlaylistManager.action.CANCEL";
	/**
	 * These broadcast actions are private, so receivers must register for the literal strings,
	 * with the default category that each broadcast here adds.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app311032.Radio48613.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app311032.Radio48613.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app311032.Radio48613.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app311032.Radio48613.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.mivorio.dev315366.app311032.Radio48613.PlaylistManager.broadcast.ERROR";
	/**
	 * Keys for extras read from incoming intents or written into outgoing broadcasts; a resource
	 * id extra that is absent reads as 0.
	 */
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_FILENAME = "com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_STATUS = "com.mivorio.dev315366.app311032.PlaylistManager.extra.STATUS";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app311032.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * 86,400,000 ms, which fits in an int; LOAD uses it as the default when
	 * EXTRA_MAX_AGE_MILLISECS is absent.
	 */
	public static final int MILLISECS_PER_DAY = 1000 * 60 * 60 * 24;
	/**
	 * Name of the private SharedPreferences file that holds the persisted status under KEY_STATUS.
	 */
	private static final String THIS_NAME = "com.mivorio.dev315366.app311032.Radio48613.PlaylistManager";	
	private static final String KEY_STATUS = "STATUS";
	
	/**
	 * Volatile because onStartCommand writes these from the main thread while onHandleIntent reads
	 * them on the worker thread.
	 */
	private volatile PlaylistStatus status;
	private volatile PlaylistStorage store;
	private volatile PlaylistBuilder expander;
	private volatile boolean cancelled;
	
	/**
	 * Static, so it outlives the service instance and is shared by every instance in the process;
	 * EXPAND and SAVE read it, and LOAD and EXPAND replace it on success.
	 */
	private static Playlist currentPlaylist; // This is the current (loaded)
												// playlist
	
	static Playlist getPlaylist() {
		// is there a current playlist? return it
		return currentPlaylist;
	}
	
	/**
	 * Returns the stored playlist only when it loads and is young enough; otherwise it returns
	 * null and leaves the reason in status for the caller to broadcast.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		store = new PlaylistStorage();
		if (store == null) return null;
		
		try
		{
			// 1. check if the file is there, exists and not too old
			final long now = System.currentTimeMillis();		
			if (store != null) {
				store.load(this, filename);
				
				// A cancelled or failed load returns before any status change, so status is still
				// LOADING here; onHandleIntent then reports a cancel or a not-loaded broadcast.
				if (store.isCancelled() || store.isFailed()) return null;

				// now is taken before the load, so time spent loading does not count toward the
				// age.
				final long age = now - store.timestamp;
										
				// A maxAge of 0 or less turns off the age check. With the default 86,400,000 and a
				// file stamped two days ago, age is 172,800,000, so the playlist is STALE and null
				// is returned; a timestamp in the future gives a negative age and is also stale.
				if ((maxAge > 0) && ((age < 0) || (age > maxAge))) {					
					setStatus(PlaylistStatus.STALE);										
				} else {
					// 2. Return the current (status good)
					playlist = store.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH); // also sets status in file
				}
			}			
		} 
		catch (FileNotFoundException e) {
			// A missing file is reported as NOT_FOUND without a stack trace.
			setStatus(PlaylistStatus.NOT_FOUND);
		} 
		catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}
	
	/**
	 * Reads the status saved by setStatus from any context, so callers outside the service can
	 * check progress; UNKNOWN comes back when nothing is stored yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences settings;
		settings = context.getSharedPreferences(THIS_NAME, Context.MODE_PRIVATE);
		if ((settings != null) && settings.contains(KEY_STATUS))
		{
			String status_string = settings.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
			// valueOf needs the exact name of a PlaylistStatus constant, which is what setStatus
			// writes through name().
			result = PlaylistStatus.valueOf(status_string);
		}
		return result;
	}
	
	static void setPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Writes playlist to filename through a new PlaylistStorage and broadcasts PLAYLIST_SAVED. A
	 * null playlist, a null or empty filename, or an IOException falls through to ERROR_SAVING and
	 * an error broadcast.
	 */
	private void savePlaylist( Playlist playlist, String filename ) {
		if(playlist==null || filename==null || "".equals(filename) ) {
			// Nothing to save; reported as a save error below
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Replaces store, so onDestroy and onStartCommand act on this save task from here on.
			store = new PlaylistStorage(playlist);
			if (store == null) return;

			try {
				store.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				
				// Broadcast message that playlist was saved
				Intent localIntent = new Intent();
				localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
				localIntent.addCategory(Intent.CATEGORY_DEFAULT);
				localIntent.putExtra(EXTRA_FILENAME, filename);
				this.sendBroadcast(localIntent);
				
				// Skips the error trailer below, which runs only for rejected input or a failed
				// write.
				return; // Return here, in the case of success
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError( filename, null );
	}
	
	/**
	 * Keeps the in-memory status and the persisted copy in step; commit writes synchronously, so
	 * readStatus elsewhere sees the new value once this returns.
	 */
	private void setStatus( PlaylistStatus status ) {
		this.status = status;
		SharedPreferences settings = getSharedPreferences(THIS_NAME, Context.MODE_PRIVATE);
		if (settings != null ) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null ) {
				editor.putString(KEY_STATUS, status.name());
				editor.commit();
			}			
		}		
	}
	
	/**
	 * Sends ERROR with the current status, so setStatus must be called first for the right status
	 * to be reported; filename and playlist id are added only when not null.
	 */
	private void broadcastError( String filename, String playlistId ) {
		Intent localIntent = new Intent();
		localIntent.setAction(BROADCAST_ERROR);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename!=null) localIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId!=null) localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		this.sendBroadcast(localIntent);						
	}

	/**
	 * These helpers read only the persisted status, so they reflect the last recorded step, even
	 * after the service has stopped.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return (readStatus(context)==PlaylistStatus.EXPANDING);		
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus _status = readStatus(context);
		return ( _status == PlaylistStatus.LOADING || _status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus _status = readStatus(context);
		return (_status == PlaylistStatus.SAVING || _status == PlaylistStatus.EXPANDING);
	}

	public Radio48613_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Radio48613_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * On destroy, a running or pending load is marked cancelled, but a store is left alone while
	 * status is SAVING so a write in progress is not cut off; a running or pending expander is
	 * cancelled.
	 */
	@Override
	public void onDestroy() {
		// Abort any ongoing tasks if possible
		if (status!=PlaylistStatus.SAVING && store!=null && (store.isRunning() || store.isPending())) {
			// Set to cancelled if possible
			store.state = TaskState.CANCELLED;
		}

		if (expander!=null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}

	/**
	 * IntentService calls this on one worker thread, one intent at a time, so LOAD, EXPAND and
	 * SAVE never overlap within the queue.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				
				// Status is set before the filename check, so a rejected request is recorded as
				// LOADING first and then as ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAge = intent.getLongExtra( EXTRA_MAX_AGE_MILLISECS, (long)MILLISECS_PER_DAY );
				Playlist playlist = null;
				
				if (filename==null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError( filename, null );
				} else {
					playlist = loadPlaylist(filename, maxAge);
								
					// cancelled can be set by onStartCommand at any time during the load; expander
					// keeps the builder from any earlier EXPAND in this instance, so its cancel
					// state counts too.
					if ((cancelled || (store != null && store.isCancelled())) || (expander!=null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError( filename, null );
					} else if (playlist!=null) {
											
						if ( playlist != null ) {
							
							// Broadcast the loaded playlist ready message
							Intent localIntent = new Intent();
							localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
					
							// Save this current playlist as the master copy
							currentPlaylist = playlist;
							
							// Place the file name in the intent
							localIntent.putExtra(EXTRA_FILENAME, filename);
							this.sendBroadcast(localIntent);
						}
					} else {
						// Broadcast a "not loaded" message
						 
						 Intent localIntent = new Intent();
							 // The status extra tells receivers why nothing was loaded, for
							 // example STALE, NOT_FOUND or ERROR_LOADING as set by loadPlaylist.
							 localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							 localIntent.addCategory(Intent.CATEGORY_DEFAULT);
				
							 // Place the status and file name in the intent
							 localIntent.putExtra(EXTRA_STATUS, status.name());
							 localIntent.putExtra(EXTRA_FILENAME, filename);
							 this.sendBroadcast(localIntent);
						} // ... either the playlist needs to be expanded, or another error
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Begin to expand the playlist
				setStatus(PlaylistStatus.EXPANDING);
				
				// Get the current playlist
				Playlist inputList = currentPlaylist;
				// EXPAND works on the playlist left by an earlier LOAD, EXPAND or setPlaylist;
				// with none, it fails at once with an error broadcast carrying neither filename
				// nor id.
				if (inputList != null) {
					Playlist playlist = null;
					// The input id is kept so cancel and error broadcasts can name the playlist
					// even when no new one is built.
					String base = inputList.getId();
					
					// Get resource IDs for files, titles, descriptions, and types
					int res_id_files = intent.getIntExtra(Radio48613_PlaylistManager.EXTRA_FILES_RES_ID, 0);
					int res_id_titles = intent.getIntExtra(Radio48613_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
					int res_id_descriptions = intent.getIntExtra(Radio48613_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
					int res_id_types = intent.getIntExtra(Radio48613_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
					
					// get the filename to save to, if requested
					
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving after expansion needs both the flag and a filename other than the
					// empty string.
					boolean savePlaylist = !"".equals(filename)
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
													
					// A CANCEL that arrived before this point stops the expansion before any
					// resources are read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError((String)null, inputList.getId());
						return;
					}
					else
					{
						Resources res = getResources();
						if (res != null) {							
							// The builder is stored in the field before the build runs, so
							// onStartCommand and onDestroy can cancel it mid-build.
							expander = new PlaylistBuilder(inputList.getId(), inputList.getName());
							if (expander != null) {
										
								// Each resource id from the extras is resolved to a string array
								// here, and the four arrays go to addTracks together.
								String[] files = res.getStringArray(res_id_files);
								String[] titles = res.getStringArray(res_id_titles);
								String[] descriptions = res.getStringArray(res_id_descriptions);
								String[] types = res.getStringArray(res_id_types);						
					
								// The new playlist copies id, name, description, author, link and
								// image URL from the input and takes its tracks from the resource
								// arrays.
								playlist = expander.
										setDescription(inputList.getDescription()).
										setAuthor(inputList.getAuthor()).
										setLink(inputList.getLink()).
										setImageUrl(inputList.getImageUrl()).
										addTracks(files, titles, descriptions, types).
										build();
							}
						}
					}			
					
					 // Checked after build, since a CANCEL can cancel the expander while it runs.
					 if ( ((expander != null) && expander.isCancelled()) ) 
					 {		 
						 setStatus(PlaylistStatus.CANCELLED_EXPANDING);			
						broadcastError((String)null, base);
					 }
					 else if(playlist!=null) {
						// On success the expanded playlist replaces currentPlaylist, so a later
						// SAVE or EXPAND works on the expanded version.
						setStatus(PlaylistStatus.EXPANDED);		                        
											
						// Broadcast the expanded playlist ready message
				            if ( playlist != null ) {						
										
							Intent localIntent = new Intent();
							localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							// Save this expanded playlist as current master copy
							currentPlaylist = playlist;
				            
							// Put the playlist ID as stored in the current playlist
							localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							this.sendBroadcast(localIntent);
						}
					                        
						// The save runs after the EXPANDED broadcast and overwrites the status
						// with SAVING, then SAVED or ERROR_SAVING.
						if (savePlaylist) savePlaylist( playlist, filename );
					} 
					 else
					 {
						// Broadcast a "not expanded" message
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError((String)null, base);
					 }
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError((String)null, (String)null);
				}
				
			} else if (ACTION_SAVE.equals(action)) {
				// SAVING is set here as well as inside savePlaylist; if the input is rejected,
				// status moves straight on to ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				// Save the current playlist, into non-volatile storage
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist( currentPlaylist, filename ); // Save current playlist, not returned playlist				
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancel is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand (Intent intent, int flags, int startId)
	{
		// Runs on the main thread as soon as the intent arrives, unlike onHandleIntent, so a
		// CANCEL takes effect while an earlier intent is still being worked on.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
		{
			// 1. Set cancelled to true
			cancelled = true;
			// 2. Set the taskState to cancelled
			if (store!=null) store.state=TaskState.CANCELLED;
			if (expander!=null) expander.cancel();
			// stopSelf stops the service, which leads to onDestroy.
			stopSelf();
		}
		// The CANCEL intent is still passed on and queued, and onHandleIntent then treats it as a
		// no-op.
		return super.onStartCommand(intent, flags, startId);
	}

}
