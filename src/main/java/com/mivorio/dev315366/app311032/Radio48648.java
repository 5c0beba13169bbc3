/*
 * Runs the radio screen: a list of stations or tracks with play, pause, stop, previous, next,
 * shuffle and repeat controls. Playback runs in a bound audio service, while loading, expanding
 * and saving the playlist run in a playlist-manager service. Their results return as broadcasts to
 * three receivers registered in onStart and removed in onStop. The activity owns the playlist
 * shown in the list and keeps the service's copy in step, so most controls first ask
 * isServicePlayingPlaylist whether to command the service or only move the local cursor. List
 * position and modes persist in preferences.
 */
package com.mivorio.dev315366.app311032;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

// List activity for the radio playlist, with play, pause and stop controls.

public class Radio48648 extends SherlockListActivity implements View.OnClickListener 
{

	// Context menu groups.
	
	private static final int GROUP_RINGTONE_MENU = 1;
	/**
	 * Group ids of context-menu entries; onContextItemSelected dispatches on the group, while each
	 * entry's item id carries the list position.
	 */
	private static final int GROUP_NOTIFICATION_MENU = 2;
	private static final int GROUP_ALARM_MENU = 3;
	private static final int GROUP_SHARE_MENU = 4;
	private static final int GROUP_TRACK_INFO = 6;
	/**
	 * The download, play, pause, stop, reset and delete groups each have a branch in
	 * onContextItemSelected.
	 */
	private static final int GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int GROUP_DOWNLOAD = 12;
	private static final int GROUP_CANCEL_DOWNLOAD = 13;
	private static final int GROUP_PLAY = 14;
	private static final int GROUP_PLAY_NOW = 15;
	private static final int GROUP_PAUSE = 16;
	private static final int GROUP_STOP = 17;
	private static final int GROUP_RESET = 18;
	private static final int GROUP_DELETE = 19;
		
	/**
	 * -1 means the theme has not been resolved yet; onCreate looks it up only in that case. The
	 * value is also used to fetch the app title for share text.
	 */
	int themeId = -1;
		
	/**
	 * Added to list positions in click and context-menu handling to get playlist indices; with 0
	 * the two coincide.
	 */
	private int listOffset;
	/**
	 * List scroll state captured by onSaveInstanceState or onRestoreInstanceState and applied once
	 * in onResume, then cleared so later resumes do not jump back.
	 */
	private Parcelable listState;
		
	/**
	 * The playlist shown in the list; the playlist receiver replaces it after each load or
	 * expansion, and play or sync hands this same object to the audio service.
	 */
	Playlist playlist;
	private PlayerType playerType = PlayerType.STREAM;
		
	private TextView trackTitleView;
	TextView currentTimeView;
	SeekBar seekBar;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Created lazily and reused by showMessage, so a new message replaces the previous text
	 * instead of queueing another toast.
	 */
	private Toast toast = null;
		
	CacheSyncTaskB loadTask;
	TrackInfoTask2 backgroundTask;
	private boolean playlistExpandable;

	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * onStop unbinds the player only when this is true, and onStart binds only when neither this
	 * nor bindingRequested is set, so a bind is not issued twice.
	 */
	boolean serviceBound = false;
	private boolean bindingRequested = false;

	/**
	 * Controls the cache-service binding: onStart binds while it is false, and onStop unbinds and
	 * clears it when it is true.
	 */
	boolean playerReady;

	private boolean ringtoneMenuEnabled = false;    		
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;

	/**
	 * When false, onCreateOptionsMenu removes the share item instead of attaching a share
	 * provider.
	 */
	private boolean shareActionEnabled = false;
	/**
	 * Set when the first track should start once both the playlist and the service exist;
	 * updateListView consumes it at most once.
	 */
	boolean selectionPending;
	/**
	 * Keeps the refresh item in the options menu; set when the playlist can be expanded from
	 * resources.
	 */
	private boolean refreshNeeded;
	/**
	 * Records a spinner request made before the refresh menu item existed, so onCreateOptionsMenu
	 * can show it later; also carried across recreation in the bundle.
	 */
	private boolean progressPending;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean configChanging;

	private MenuItem refreshItem;

	boolean blinkVisible = false;

	/**
	 * Main-thread handler used to post error toasts from track-info setup, so they run after the
	 * current call returns.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * Display rotation read in onCreate; -1 until then.
	 */
	private int displayRotation = -1;

	private static ThemeHelper themeHelper = new ThemeHelper();
	private static boolean firstRun = true;

	private Radio48648$AudioServiceReceiver audioReceiver;
	private Radio48648$SetRingtoneReceiver ringtoneReceiver;
	private Radio48648$PlaylistManagerReceiver playlistReceiver;

	private ImageView backgroundImage;

	
    /**
     * The connection objects live as long as the activity, so the same instances that were bound
     * can be passed to unbindService in onStop.
     */
    private ServiceConnection playerConnection = new RadioServiceConnection(this);
    
	private ServiceConnection cacheConnection = new CacheServiceConnection4(this);
	
	/**
	 * Timer wrapping the blink runnable; stopBlinking starts it and startBlinking stops it.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable3(this));
	/**
	 * Posted on the time view by refreshPlaybackUi, one second after a refresh, while the service
	 * is playing.
	 */
	Runnable progressRunnable = new ProgressUpdateRunnable3(this);


	/**
	 * Track whose info dialog 3 fetches; set before showDialog(3), saved in the instance bundle,
	 * and cleared when an asset cannot be opened.
	 */
	AudioItem pendingTrackItem;
	/**
	 * The running info task, kept so onDestroy can cancel it.
	 */
	TrackInfoTask2 trackInfoTask;
	
	private View trackInfoView;
	/**
	 * True while the info dialog is open; together with the trackInfo strings it is saved so the
	 * dialog content survives recreation.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	String trackInfoImage;
	/**
	 * Vertical scroll of the info dialog, captured in onSaveInstanceState and read back in
	 * onCreate.
	 */
	int trackInfoScrollY;


	/**
	 * Last text given to setTrackTitle, kept even when the title view is missing so it can be
	 * saved and compared with the no-track placeholder by the receiver.
	 */
	String statusText;
	
	
	/**
	 * Creates the managed dialogs: 3 is a cancellable indeterminate progress dialog shown while
	 * info loads, 2 is the track info dialog built from an inflated layout, and 0 comes from
	 * DialogFactory. The platform creates each id once and calls onPrepareDialog before every
	 * showing.
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog;
		
		switch(id) 
		{
		case 3:
			
			ProgressDialog progressDialog = new ProgressDialog(this);

			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
						
			progressDialog.setOnCancelListener(new CancelTrackInfoOnCancel(this));
			
			break;
		
			
		case 2:
		
			LayoutInflater inflater = LayoutInflater.from(this);
			// Kept in a field because onPrepareDialog fills this view on every showing and
			// onSaveInstanceState reads its scroll position.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new ResetFlagOnClick(this))
				.setOnCancelListener(new ResetFlagOnCancel(this))
				.create();
						
			break;
			
		case 0:
			
			dialog = DialogFactory.createDialog(this);
			break;
						
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}
	
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) 
	{
		super.onPrepareDialog(id, dialog);
		
		// If we're showing an info dialog, populate the view with
		// data from the track info task.
						
		if (id == 2) 
		{
			// Nothing is filled unless info has arrived and the dialog view exists.
			if (!showingTrackInfo || (trackInfoView == null))
				return;
			
			
			TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);

			if (titleText != null)
			{
				// A missing or empty title shows the no-title placeholder instead of a blank
				// heading.
				if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
				{
					titleText.setText(trackInfoTitle);
				}
				else
				{
					String noTitle = getString(R.string.track_has_no_title);
					titleText.setText(noTitle);
				}	    			
			}
			
			
			View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
			View artistLine = trackInfoView.findViewById(R.id.artist_line);
			TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

			// Each optional section (artist here, then album, year, shoutcast and description)
			// shows its heading, divider and text only when the value is non-empty. Otherwise all
			// three are hidden together, so no empty heading remains.
			if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
			{	
				if (artistHeading != null)
					artistHeading.setVisibility(View.VISIBLE);
				if (artistLine != null)
					artistLine.setVisibility(View.VISIBLE);
				if (artistText != null)
				{
					artistText.setText(trackInfoArtist);
					artistText.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (artistHeading != null)
					artistHeading.setVisibility(View.GONE);
				if (artistLine != null)
					artistLine.setVisibility(View.GONE);
				if (artistText != null)
					artistText.setVisibility(View.GONE);
			}

			
			View albumHeading = trackInfoView.findViewById(R.id.album_heading);
			View albumLine = trackInfoView.findViewById(R.id.album_line);
			TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);

			if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
			{	
				if (albumHeading != null)
					albumHeading.setVisibility(View.VISIBLE);
				if (albumLine != null)
					albumLine.setVisibility(View.VISIBLE);
				if (albumText != null)
				{
					albumText.setText(trackInfoAlbum);
					albumText.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (albumHeading != null)
					albumHeading.setVisibility(View.GONE);
				if (albumLine != null)
					albumLine.setVisibility(View.GONE);
				if (albumText != null)
					albumText.setVisibility(View.GONE);
			}

			
			View yearHeading = trackInfoView.findViewById(R.id.year_heading);
			View yearLine = trackInfoView.findViewById(R.id.year_line);
			TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);

			if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
			{	
				if (yearHeading != null)
					yearHeading.setVisibility(View.VISIBLE);
				if (yearLine != null)
					yearLine.setVisibility(View.VISIBLE);
				if (yearText != null)
				{
					yearText.setText(trackInfoYear);
					yearText.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (yearHeading != null)
					yearHeading.setVisibility(View.GONE);
				if (yearLine != null)
					yearLine.setVisibility(View.GONE);
				if (yearText != null)
					yearText.setVisibility(View.GONE);
			}


			View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
			View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
			TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

			if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
			{	
				if (shoutcastHeading != null)
					shoutcastHeading.setVisibility(View.VISIBLE);
				if (shoutcastLine != null)
					shoutcastLine.setVisibility(View.VISIBLE);
				if (shoutcastText != null)
				{
					shoutcastText.setText(trackInfoShoutcast);
					shoutcastText.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (shoutcastHeading != null)
					shoutcastHeading.setVisibility(View.GONE);
				if (shoutcastLine != null)
					shoutcastLine.setVisibility(View.GONE);
				if (shoutcastText != null)
					shoutcastText.setVisibility(View.GONE);
			}

			
			View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
			View descriptionLine = trackInfoView.findViewById(R.id.description_line);
			TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);

			if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
			{	
				if (descriptionHeading != null)
					descriptionHeading.setVisibility(View.VISIBLE);
				if (descriptionLine != null)
					descriptionLine.setVisibility(View.VISIBLE);
				if (descriptionText != null)
				{
					descriptionText.setText(trackInfoDescription);
					descriptionText.setVisibility(View.VISIBLE);

					ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

					// Posted rather than run now, so the scroll happens after the text just set
					// has been laid out.
					if (scrollView != null)
						scrollView.post(new ScrollToPositionRunnable(this, scrollView));
				}
			}
			else
			{
				if (descriptionHeading != null)
					descriptionHeading.setVisibility(View.GONE);
				if (descriptionLine != null)
					descriptionLine.setVisibility(View.GONE);
				if (descriptionText != null)
					descriptionText.setVisibility(View.GONE);
			}
		}
		
		
		// If we're getting track info, start the task for the pending track.
		

		else if (id == 3)
		{
			// Picks the info source by item kind: a live stream is queried remotely by URI, an
			// asset is read through an asset file descriptor, and any other item is read from its
			// URI. The task is stored so onDestroy can cancel it.
			AudioItem item = pendingTrackItem;
						
			if (item != null)
			{
				if (item.getSource().isLiveStream())
				{
					pendingTrackItem = item;
					
					StreamInfoListener listener = new StreamInfoListener(this, item);							
					RemoteInfoTask task = new RemoteInfoTask(listener);
					
					this.trackInfoTask = task;
					task.execute(item.getUri());
				}
				else
				{
					pendingTrackItem = item;
					
					MediaMetadataResultHandler handler = new MediaMetadataResultHandler(this, item);
													
					boolean isAsset = item.isAsset();
					
					if (isAsset) 
					{
						AssetInfoTask task = new AssetInfoTask(handler);
						trackInfoTask = task;

						String resourceName = null;
												
						try 
						{
							String uri = item.getUri();
							resourceName = uri;

							// Assets are resolved relative to the playlist folder: folder radio
							// and URI a.mp3 give radio/a.mp3, while a null or empty folder uses
							// the URI alone.
							String folder = (playlist != null) ? playlist.getFolder() : null;
							
							if ((folder != null) && !"".equals(folder)) 
							{	
								resourceName = folder + "/" + uri;
							}

							AssetFileDescriptor afd = getAssets().openFd(resourceName);
							task.execute(afd);
						}
						catch (IOException e) 
						{
							// For an unreadable asset, the task and pending item are cleared so
							// neither is saved or cancelled later, and the error is shown by a
							// posted runnable.
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;

							// Asynchronously notify user that info is not available.
							
							if (uiHandler != null)
								uiHandler.post(new ShowErrorInfoRunnable(this, item));
						}
					}
					else
					{
						StreamInfoTask task = new StreamInfoTask(handler);
						trackInfoTask = task;

						String uri = item.getUri();

                        task.execute(uri);
					}
				}
			}
			else 
			{
				// Asynchronously notify user that info is not available.

				if (uiHandler != null)
					uiHandler.post(new TrackInfoUnavailableToast(this));

				Analytics.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		}
		else if (id == 0)
			DialogFactory.prepareDialog(dialog);
	}	

    
    /**
     * Asks SetRingtoneService to set the item at a playlist position as the given system sound.
     * The checks run in order: external storage mounted, playlist present, index valid, item not a
     * live stream and, for ringtones, a phone radio present. Each failure shows a toast and starts
     * nothing, and the outcome arrives later as a broadcast to the ringtone receiver.
     */
    private void setSystemSound(int position, int ringtoneType)
    {
    	String status = Environment.getExternalStorageState();
    	
    	if (Environment.MEDIA_MOUNTED.equals(status)) 
    	{
            if (playlist != null)
            {
            	AudioItem item = null;
            	
            	if (playlist.isValidIndex(position))
            		item = playlist.getItem(position);
            	
            	if (item != null) 
            	{
    	            if (item.getSource().isLiveStream())
    	            {
    	            	String message = getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType));
    	            	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    	            }
    	            else if (!hasPhoneRadio() && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
    	            {
    	            	Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
    	            }
    	            else
    	            {
    	            	Intent intent = new Intent(this, SetRingtoneService.class);
    	            	
    	            	// The folder travels with the item, matching how assets are resolved
    	            	// relative to it.
    	            	intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM", item);
    	            	intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
    	            	intent.putExtra("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
    	            	
    	                startService(intent);    	                	
    	            }
            	}
            	else
            	{
            		Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            	}
            }
            else
            {
            	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
     	}
    	else
    	{
    		String message = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType));
    		
    		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    	}
    }
	
    
    /**
     * Builds the share text for one item. With a title, any present artist, album and year are
     * appended in parentheses in that order, comma separated: Song with artist A and year 1999
     * gives Song (A, 1999), and with none of them just Song. Items that share their URI get it
     * appended after a space. Without a title the URI alone is used, and the result is always
     * wrapped in the listening_to format.
     */
    private String describeTrack(AudioItem item)
    {
		String trackDescription = "";

		if (item != null)
		{
			String title = item.getTitle();

			if (title != null && title.length() > 0)
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);

				trackDescription = title;

				if (hasArtist || hasAlbum || hasYear)
				{
					trackDescription += " (";

					if (hasArtist)
					{
						trackDescription += artist;

						if (hasAlbum)
							trackDescription += (", " + album);

						if (hasYear)
							trackDescription += (", " + year);
					}
					else if (hasAlbum)
					{
						trackDescription += album;

						if (hasYear)
							trackDescription += (", " + year);
					}
					else if (hasYear)
					{
						trackDescription += year;
					}

					trackDescription += ")";
				}

				if (item.shouldShareUri())
				{
					String stationTitle = item.getUri();

					if (trackDescription.length() > 0)
						trackDescription += " ";

					trackDescription += stationTitle;
				}
			}
			else
			{
				title = item.getUri();

				if ((title != null) && (title.length() > 0))
					trackDescription = item.getUri();
			}
		}

		return getString(R.string.listening_to, trackDescription);
	}
        
	
	/**
	 * Asks the playlist manager to restore the playlist from its JSON file, passing maxAge in
	 * milliseconds; the answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED at the playlist
	 * receiver.
	 */
	private void loadSavedPlaylist(long maxAge)
	{
        // Ask the playlist manager to restore the playlist from storage.
        
        Intent loadIntent = new Intent("com.mivorio.dev315366.app311032.Radio48648.PlaylistManager.action.LOAD", null, this, Radio48648_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48648_playlist.json");
        loadIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
	}
	
	
   /**
    * Binds the current playlist to the list: the first call creates the adapter, and later calls
    * swap the playlist into the existing one. It then restores the scroll position written by
    * saveListPosition, defaulting to the top. With a null list view it does nothing at all.
    */
   void updateListView(ListView listView) 
    {
    	if (listView != null)
    	{	   			
   			if (getListAdapter() == null) 
			{
				ListAdapter listAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio48648);
			
				setListAdapter(listAdapter);												
			}
    		else
    		{
    			PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
    			
    			if (listAdapter != null)
    				listAdapter.setPlaylist(playlist);
    		}
   			
   			SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
   			
   			if (prefs != null)
   			{
   				int index = prefs.getInt("listIndex", 0);
   				int position = prefs.getInt("listTop", 0);
   				
   				// setSelectionFromTop takes the first visible row and its pixel offset, the two
   				// values saveListPosition stored.
   				getListView().setSelectionFromTop(index, position);
   			}
   			
   			// If a selection is pending and both the playlist and the audio
   			// service are ready, play the first track when the service is idle.
   			
   			if (selectionPending)
   			{
   				// Until both exist the flag stays set, so a later call can still act on it; once
   				// checked, it is cleared whether or not playback started.
   				if ((playlist != null) && (audioService != null))
   				{
   	   	   			boolean playlistIsCurrent = playlist.isSameAs(audioService.getPlaylist());

   	   	   			// Starts playback only when the service is idle, or active on a different
   	   	   			// playlist.
   	   	   			if (audioService.isIdle() || (audioService.isActive() && !playlistIsCurrent))
   	   	   			{
   	   	   				playTrackAt(0);
   	   	   			}

   	   	   			selectionPending = false;
   				}
   			}
    	}    	
    }
    
        
   /**
    * Starts an expansion of the playlist from the resource arrays. An empty named playlist is
    * built and placed in the manager's static slot first, since the intent carries only resource
    * ids and the file name. The manager saves after expanding, and the result arrives as
    * PLAYLIST_EXPANDED or ERROR. The refresh spinner stays up until the receiver hides it.
    */
   final void expandPlaylist()
   {
	   Intent expandIntent = new Intent("com.mivorio.dev315366.app311032.Radio48648.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio48648_PlaylistManager.class);
	   
	   PlaylistBuilder builder = new PlaylistBuilder(this);
	   Playlist currentPlaylist = builder
	       .setName("Radio48648/radio_playlist_311032_315366_48648")
           .setLoadMode(PlaylistLoadMode.AUTOMATIC)
           .setPlaylistMode(getPlaylistMode())
           .setRepeatMode(RepeatMode.OFF)
           .setOwner(getClass().getName())
           .build();
	   
       if (currentPlaylist != null)
       {
    	   Radio48648_PlaylistManager.setCurrentPlaylist(currentPlaylist);
    	   
		   expandIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILES_RES_ID", R.array.Radio48648_track_files);
    	   expandIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio48648_track_titles);
           expandIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio48648_track_descriptions);
           expandIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio48648_track_types);
           expandIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48648_playlist.json");
           expandIntent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        
		   startService(expandIntent);

		   showRefreshSpinner();
       }
       else
       {
			// When no playlist can be built, the list is still bound to whatever playlist the
			// activity already has.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
       }
   }
   
		
	/**
	 * The shuffle mode comes from the activity's playlist first, then from the service, and is
	 * SEQUENTIAL when neither exists.
	 */
	final PlaylistMode getPlaylistMode() 
	{
		PlaylistMode mode = null;

		if (mode == null)
		{
			if (playlist != null)
				mode = playlist.getPlaylistMode();
			else if (audioService != null)
				mode = audioService.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
		}
		
		return mode;
	}
    
	
    /**
     * Applies the mode to both the activity's and the service's playlist, since they may be
     * different objects. It then stores the enum name under PLAYLIST_MODE in the shared
     * AudioActivity preferences and shows a non-empty message as a toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String message)
    {
		// Update the playlist and the player's playlist.
		
		if (playlist != null)
			playlist.setPlaylistMode(mode);
		
		Playlist currentPlaylist = null;

		if (audioService != null)
			currentPlaylist = audioService.getPlaylist();
		
		if (currentPlaylist != null)
			currentPlaylist.setPlaylistMode(mode);
		
		// Save updated shuffle mode to shared preferences.
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", MODE_PRIVATE);			
		
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}			
		}			
		
		if ((message != null) && (message.length() > 0))
			showMessage(message);
    }

    
    /**
     * Same pattern as setPlaylistMode, except that the service receives the repeat mode directly
     * and the name is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String message)
    {
	    // Update player if it exists.
	    
	    if (audioService != null)
	    	audioService.setRepeatMode(mode);
	    
	    if (playlist != null)
	    	playlist.setRepeatMode(mode);
    
	    // Save updated repeat mode to shared preferences.
    
	    SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app311032.AudioActivity", MODE_PRIVATE);			
		
	    if (prefs != null)
	    {
	    	SharedPreferences.Editor editor = prefs.edit();

	    	if (editor != null)
	    	{
	    		editor.putString("REPEAT_MODE", mode.name());
	    		editor.commit();
	    	}
	    }
	    
		if ((message != null) && (message.length() > 0))
			showMessage(message);
    }
    
    
    private void showMessage(String message)
    {
		if ((message != null) && (message.length() > 0)) 
		{
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

			if (toast != null) 
			{
				toast.setText(message);
				toast.show();
			}
		}
    }
    
    
    /**
     * Shows exactly one of play and pause: pause only when the caller asks for it and the service
     * is playing this activity's playlist. For example, a call with true while the service holds
     * another list still shows play. Buttons are looked up lazily and skipped if absent.
     */
    void updatePlayPauseVisibility(boolean showPause)
    {
    	boolean isPlaying = showPause && isServicePlayingPlaylist();

    	if (playButton == null)
    		playButton = (ImageButton)findViewById(R.id.play);
    	
    	if (playButton != null) 
    	{	    			
    		if (isPlaying)
    			playButton.setVisibility(View.GONE);
    		else
    			playButton.setVisibility(View.VISIBLE);
    	}
    	
    	if (pauseButton == null)
    		pauseButton = (ImageButton)findViewById(R.id.pause);
    	
    	if (pauseButton != null)
    	{    			
    		if (isPlaying)
    			pauseButton.setVisibility(View.VISIBLE);
    		else
    			pauseButton.setVisibility(View.GONE);
    	}    		    			
    }
    
    
    /**
     * Handles the transport buttons and the shuffle and repeat indicators; commands go to the
     * service as start intents built from the service's own action strings.
     */
    @Override
    public void onClick(View view)
    {
    	if (view == null)
    		return;
    	
        final int id = view.getId();
        
        if (id == R.id.play) 
        {
        	if (audioService != null) 
        	{
        		// Play always hands over this playlist first and starts from its current index, or
        		// 0 without a playlist.
        		audioService.setPlaylist(playlist);
        		audioService.refreshPlaylist();
        		
        		Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        		int trackIndex = ((playlist != null) ? playlist.getCurrentIndex() : 0);
        		
        		intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", trackIndex);
        		intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);    		
        		startService(intent);
        		
        		Analytics.sendEvent("Radio", "Play", "Radio48648");
        	}
        }
        else if (id == R.id.pause) 
        {
        	if (audioService != null)
        	{
        		Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
        		startService(intent);    		
        	}
		}
        else if (id == R.id.stop) 
        {
        	if (audioService != null)
        	{
        		Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        		startService(intent);
        	}	
        }
    	else if (id == R.id.prev) 
    	{
	        // Previous and next use the service only when it plays this playlist; otherwise they
	        // move the local cursor and redraw the rows.
	        if (isServicePlayingPlaylist())
	        {
	        	Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
	        	startService(intent);
	        }
	        else if (playlist != null)
	        {
	        	playlist.previous();
	        	
	        	ListAdapter adapter = getListAdapter(); 
        		BaseAdapter adapter2 = (BaseAdapter)adapter;
        		
        		if (adapter2 != null)
        			adapter2.notifyDataSetChanged();
	        }
	        else
	        {
	        	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        }
        }
    	else if (id == R.id.next) 
    	{
	        if (isServicePlayingPlaylist())
	        {
	        	Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
	        	startService(intent);
	        }
	        else if (playlist != null)
	        {
	        	playlist.moveToNext(AdvanceMode.MANUAL);
	        	
	        	ListAdapter adapter = getListAdapter(); 
        		BaseAdapter adapter2 = (BaseAdapter)adapter;
        		
        		if (adapter2 != null)
        			adapter2.notifyDataSetChanged();
	        }
	        else
	        {
            	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();	        
            }
        }
        
        else if (id == R.id.indicator_shuffle_box)
        {
			PlaylistMode newMode;
			String modeDescription;

			// Shuffle toggles: SEQUENTIAL becomes SHUFFLE, and any other mode becomes SEQUENTIAL.
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) 
			{
				newMode = PlaylistMode.SHUFFLE;
				modeDescription = "Shuffle is on.";
			}
			else
			{
				newMode = PlaylistMode.SEQUENTIAL;
				modeDescription = "Shuffle is off.";
			}

			setPlaylistMode(newMode, modeDescription);
        }
        
        else if (id == R.id.indicator_repeat_box)
        {
	    	// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no playlist
	    	// the mode is taken as OFF, so the tap selects ONE_TRACK.
	    	switch(playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF)
	    	{
	    	case OFF:
	    		setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
	    		break;
	    		
	    	case ONE_TRACK:
	    		setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
	    		break;
	    		
	    	case ALL_TRACKS:
	    		setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
	    		break;
	    		
	    	default:
	    		break;
	    	}
        }
    }

    
    /**
     * Items that leave handled false, such as the shuffle items or the repeat items without a
     * playlist, are also offered to ActionBarHelper and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	boolean handled = false;
    	
        int id = item.getItemId();

        if (id == R.id.goto_current_track)
        {
        	if (playlist != null)
        	{
        		AudioService player = audioService;
        	}

        	// This item always shows the no-current-track toast.
        	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        	handled = true;
        }
        
        else if (id == R.id.shuffle_mode_on)
        {
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
        }
        
        else if (id == R.id.shuffle_mode_off)
        {
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        }
        
        else if (id == R.id.repeat_mode_off)
        {
        	if (playlist != null)
        	{
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
        	}
        }
        
        else if (id == R.id.repeat_mode_single)
        {
        	if (playlist != null)
        	{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
        	}
        }
        
        else if (id == R.id.repeat_mode_all)
        {
        	if (playlist != null)
        	{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
        	}
        }
        
        else if (id == R.id.refresh)
        {
            // The scroll position is saved before expanding so that updateListView can restore it
            // once the expanded playlist arrives.
            saveListPosition();
			expandPlaylist();
			
			Analytics.sendEvent("Radio", "Refresh", "Radio48648");
			Analytics.sendTrackerEvent("Radio", "Refresh", null);

			handled = true;
        }
        
        else if (id == R.id.stop)
        {
        	if (audioService != null)
        	{
        		Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        		startService(intent);    		
        	}
        	
        	handled = true;
        }
        
        else if (id == R.id.share)
        {
        	Intent intent = createShareIntent();
        	startActivity(intent);
        	
			handled = true;
        }
                
		if (!handled) 
		{			
			handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		}
    	
        return handled;
    }
    
    
	/**
	 * A missing telephony manager counts as having a radio; only PHONE_TYPE_NONE counts as none.
	 */
	private boolean hasPhoneRadio()
	{
    	TelephonyManager manager = (TelephonyManager)Radio48648.this.getSystemService(Context.TELEPHONY_SERVICE);
    	return (manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
    

	/**
	 * Builds a plain-text send intent. If the service has a current track, the text is its
	 * now-playing line, unless that is the no-track placeholder, plus the URI for items that share
	 * it. Otherwise the playlist's current item is described, and if nothing was produced the app
	 * title is used.
	 */
	private Intent createShareIntent() 
	{
    	String trackDescription = "";
        boolean playerUsed = (audioService != null) && audioService.hasCurrentTrack();
    	
        if (playerUsed) 
        {
        	String title = audioService.getNowPlayingText();
        	
        	if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track)))
				trackDescription += getString(R.string.listening_to, title);
        	
	        AudioItem item = audioService.getCurrentItem();
	        
	        if (item != null && item.shouldShareUri())
	        {
	        	String stationTitle = item.getUri();
	        	
	        	if (trackDescription.length() > 0)
	        		trackDescription += " ";
	        	
	        	trackDescription += stationTitle;
	        }
        } 
        else if (playlist != null && (playlist.getCurrentIndex() != -1))
        {
	        AudioItem item = playlist.getCurrentItem();
	        trackDescription = describeTrack(item);
        }
        
		if (trackDescription.length() == 0) 
		{
			String appName = ActionBarHelper.getTitle(this, themeId);
			trackDescription = getString(R.string.listening_to, appName);
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, trackDescription);
	    
		return intent;
	}
	

	/**
	 * If the refresh item does not exist yet, the request is kept in progressPending, and
	 * onCreateOptionsMenu shows the spinner once it finds the item.
	 */
	private void showRefreshSpinner() 
	{
        if (refreshItem != null)
        {
    		refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		progressPending = false;
        }
        else
        {
        	progressPending = true;
        }
    }
    
    
    /**
     * Also clears any deferred request, so a later menu creation does not show a stale spinner.
     */
    final void hideRefreshSpinner() 
    {
        if (refreshItem != null)     
    		refreshItem.setActionView(null);

        progressPending = false;
    }    

    
    /**
     * Inflates the options menu. The share item is kept only with shareActionEnabled and the
     * refresh item only with refreshNeeded; that item is remembered for the spinner methods.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	MenuInflater inflater = getSupportMenuInflater();

    	inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		if (shareActionEnabled)
		{	
			MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null)
			{
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();

				shareProvider.a("share_history.xml");
				shareProvider.a(createShareIntent());
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		
		ActionBarHelper.addMenuItems(inflater, menu);

	    if (refreshNeeded)
	    {
	        refreshItem = menu.findItem(R.id.refresh);
			
			if (progressPending)
	    		showRefreshSpinner();
	    }
	    else
	    {
	    	refreshItem = null;
	        menu.removeItem(R.id.refresh);	    	
	    }

    	return super.onCreateOptionsMenu(menu);
    }
    
		
	/**
	 * Maps the three RingtoneManager types to their display names; any other value throws
	 * IllegalArgumentException. The context-menu handler passes only those three.
	 */
	private String getSoundTypeName(int ringtoneType)
	{
		String soundType;

		switch (ringtoneType) 
		{
			case RingtoneManager.TYPE_RINGTONE:
				soundType = getString(R.string.ringtone);
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				soundType = getString(R.string.notification_sound);
				break;

			case RingtoneManager.TYPE_ALARM:
				soundType = getString(R.string.alarm_sound);
				break;

			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		
		return soundType;
	}

	
    /**
     * Stores the first visible row and its top offset in pixels: row 5 scrolled 12 pixels up gives
     * listIndex 5 and listTop -12. When a playlist exists, its player state and current index are
     * stored too.
     */
    private void saveListPosition()
    {
		int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int position = (v == null) ? 0 : v.getTop();
        
        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        
        if (prefs != null)
        {
        	SharedPreferences.Editor editor = prefs.edit();
        	
        	if (editor != null)
        	{
				editor.putInt("listIndex", index);
                editor.putInt("listTop", position);
				
				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlayerState().name());
				
					int currentTrack = playlist.getCurrentIndex();
					editor.putInt("currentTrack", currentTrack);
				}

        		editor.commit();
        	}
        }
    }
        
    
    /**
     * True only when both the service and the playlist exist and the service holds this same
     * playlist; used throughout to decide whether events and commands concern this screen.
     */
    final boolean isServicePlayingPlaylist()
    {
    	boolean isServicePlaylist = false;
    	
    	if ((audioService != null) && (playlist != null))
   		 	isServicePlaylist = playlist.isSameAs(audioService.getPlaylist());
    	
    	return isServicePlaylist;
    }

    
    /**
     * The intent names only the file, so the playlist to save is passed through the manager's
     * static current-playlist slot, set before the service starts.
     */
    final void savePlaylist()
    {    	
        Intent intent = new Intent("com.mivorio.dev315366.app311032.Radio48648.PlaylistManager.action.SAVE", null, this, Radio48648_PlaylistManager.class);
    	intent.putExtra("com.mivorio.dev315366.app311032.PlaylistManager.extra.FILENAME", "Radio48648_playlist.json");
    	
     	Radio48648_PlaylistManager.setCurrentPlaylist(playlist);    	
    	
        startService(intent);    	
    }
    
    
    /**
     * Refreshes the controls from the service, but only when the service is playing this playlist.
     * A position of -1 means unknown and shows 0:00, and while playing, progressRunnable is
     * scheduled one second later on the time view. The title is rewritten only when the title view
     * has not been looked up yet, which is the case after onStop or playTrackAt clear it.
     */
    final void refreshPlaybackUi()
	{
    	if ((audioService != null) && isServicePlayingPlaylist())
    	{
    		if (audioService.hasCurrentTrack())
    		{
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());

				int position = audioService.getPosition();
				
				if (position != -1)
					setTimeText(TimeFormatter.format(position));
				else
					setTimeText("0:00");

				if (audioService.isPlaying() && (currentTimeView != null))
					currentTimeView.postDelayed(progressRunnable, 1000);
    		}
    		else
    		{
    			setTimeText("0:00");
    		}
    		
			updatePlayPauseVisibility(audioService.isPlaying());
    	}			
	}
    
    
    /**
     * Looks up the time view lazily and drops the text if the layout has none.
     */
    void setTimeText(String timeText)
    {
    	if (currentTimeView == null)
    		currentTimeView = (TextView) findViewById(R.id.time_current);
    	if (currentTimeView != null)
			currentTimeView.setText(timeText);
    }
    
    
    void setTrackTitle(String title)
    {
    	statusText = title;
    	
    	if (trackTitleView == null)
    		trackTitleView = (TextView)this.findViewById(R.id.track_title);
    	if (trackTitleView != null) 
    		trackTitleView.setText(title);
    }


	/**
	 * Builds the screen: inflates the radio controls into the stub, wires the buttons, applies the
	 * theme and background, and restores saved dialog and flag state. It then picks the playlist
	 * source: an expandable playlist is loaded from the saved file, and a fixed one is built from
	 * resource arrays and bound right away. If the manager is already busy, nothing new is started
	 * and the broadcast delivers the result.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub controls = (ViewStub) this.findViewById(R.id.music_controls);
		
		if (controls != null) 
		{
			controls.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated layout keeps its own id instead of taking the
			// stub's.
			controls.setInflatedId(-1);

			View controlView = controls.inflate();
									
			if (controlView == null)
			{
				controls.setVisibility(View.GONE);
			}
			else 
			{
	        	TextView trackTitle = (TextView) controlView.findViewById(R.id.track_title);
				
				if (trackTitle != null)
				{
					// A parse failure is ignored and the default text colour stays.
					try {
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e) {
					}
				}
			}
		}
		
    	if (playButton == null)
    		playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
	    	playButton.setOnClickListener(this);
		
    	if (pauseButton == null)
    		pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
	    	pauseButton.setOnClickListener(this);

    	if (stopButton == null)
    		stopButton = (ImageButton)findViewById(R.id.stop);
		if (stopButton != null)
	    	stopButton.setOnClickListener(this);

		Analytics.initTracking(this);
		
		if (themeId == -1)
			themeId = ActionBarHelper.getThemeId(this);
		
		ActionBar actionBar = this.getSupportActionBar();
		
		if (actionBar != null) 
		{
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}		
		
		ListView listView = this.getListView();	
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);

		if (backgroundImage != null)
		{
			Resources resources = getResources();
			ImageLoader.loadImage(backgroundImage, resources, R.drawable.radio48648_background_image);
		}

		View frosting = findViewById(R.id.background_frosting);

		if (frosting != null)
			frosting.setBackgroundColor(0x7F333333);		
		
		boolean restoringTrackInfo;

		if (savedInstanceState != null) 
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			
			// An info dialog is being restored if it was open or its data was still being fetched.
			restoringTrackInfo = (pendingTrackItem != null) || showingTrackInfo;
			
			// Restore saved track info description.
			
		    trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			
			if (statusText != null)
				setTrackTitle(statusText);
				
			// Restore flags.

			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			restoringTrackInfo = false;
		}
		
		// Cleared on every creation, so no automatic play is pending.
		selectionPending = false;

		// If the manager is mid-load or mid-expansion, another request is not started; the
		// registered receiver applies the running one's result.
		boolean isLoadingOrExpanding = Radio48648_PlaylistManager.isLoadingOrExpanding(this);

		// Create list from streams and titles saved in app resources, and add
		// to list view used by this activity.
		
		if (!isLoadingOrExpanding)
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio48648_track_types, R.array.Radio48648_track_files);
			
			if (playlistExpandable)
			{
				refreshNeeded = true;

				// 24 * 3600 * 1000 is one day, 86,400,000 ms; 0 is passed instead while an info
				// dialog is shown or being restored.
				long maxAge = 24 * 3600 * 1000;
				boolean trackInfoIdle = !showingTrackInfo && !restoringTrackInfo;
								
				loadSavedPlaylist(trackInfoIdle ? maxAge : 0);
			}
			else
			{
				PlaylistBuilder builder = new PlaylistBuilder(this);

				playlist = builder
					.setName("Radio48648/radio_playlist_311032_315366_48648")
					.setTracks(this, R.array.Radio48648_track_files, R.array.Radio48648_track_titles, R.array.Radio48648_track_descriptions, R.array.Radio48648_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();

				updateListView(listView);    			

			}
		}
		else
		{
			// Saved state already holds these flags, so only a fresh start computes them here.
			if (savedInstanceState == null)
			{
				// On first run, check whether the playlist can be refreshed.

				playlistExpandable = Playlist.isExpandable(this, R.array.Radio48648_track_types, R.array.Radio48648_track_files);
				refreshNeeded = playlistExpandable;
			}

			// If a refresh is in progress, show indeterminate progress
			// indicator in menu bar.
			
			if (Radio48648_PlaylistManager.isExpanding(this))
				showRefreshSpinner();
		}
		
		// The hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LifecycleTracker.onCreate(this);
		
		ServiceHelper.init(this);

     	WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		
		if (display != null)
		{
			displayRotation = display.getRotation();
		}
	}

	
	
    /**
     * Builds the per-row menu. Each entry's item id is the raw list position and its group is the
     * action, so onContextItemSelected adds listOffset again. Rows outside the playlist get no
     * entries, and the info entry appears only for a non-null item.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
    {
      super.onCreateContextMenu(menu, v, menuInfo);
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      
      int groupId = info.position + listOffset;
            
      if ((playlist != null) && playlist.isValidIndex(groupId))
      {
    	  AudioItem item = playlist.getItem(groupId);
          
    	  if (item != null) 
    	  {
    		  menu.setHeaderTitle(item.getTitle());
    		  menu.add(GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
    	  }
    	  else
    	  {
    		  menu.setHeaderTitle(R.string.audio_context_menu_title);
    	  }
    		  
    	  // The ringtone entry also requires a phone radio, matching the check in setSystemSound.
    	  if (ringtoneMenuEnabled && hasPhoneRadio()) 
    	  {
    		  menu.add(GROUP_RINGTONE_MENU, info.position, 0, R.string.audio_context_menu_ringtone);
    	  }
    		  
	      if (notificationMenuEnabled)
		      menu.add(GROUP_NOTIFICATION_MENU, info.position, 0, R.string.audio_context_menu_notification_sound);
    		  
	      if (alarmMenuEnabled)
		      menu.add(GROUP_ALARM_MENU, info.position, 0, R.string.audio_context_menu_alarm_sound);
    		  
    	  if (shareMenuEnabled)
  		      menu.add(GROUP_SHARE_MENU, info.position, 0, R.string.audio_context_menu_share);
	  }
    }
    
    
    /**
     * Routes a selected context entry by its group; item id -1 means there is no row position, and
     * such entries go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem aItem) 
    {
      boolean handled = true;
      
      int position = aItem.getItemId();
      
      if (position == -1)
      {
    	  return super.onContextItemSelected(aItem);
      }
        
      position += listOffset;

      switch (aItem.getGroupId()) 
      {
	      case GROUP_RINGTONE_MENU:
	    	  if (ringtoneMenuEnabled) 
	    	  {
	    		  setSystemSound(position, RingtoneManager.TYPE_RINGTONE);
	    	  }
	    	  
	    	  break;
    	  
	      case GROUP_NOTIFICATION_MENU:
	    	  if (notificationMenuEnabled) 
	    	  {
	    		  setSystemSound(position, RingtoneManager.TYPE_NOTIFICATION);
	    	  }
	    	  
	    	  break;
    	  
	      case GROUP_ALARM_MENU:
	    	  if (alarmMenuEnabled)
	    	  {
	    		  setSystemSound(position, RingtoneManager.TYPE_ALARM);
	    	  }
    	  
	    	  break;
    	  
	      case GROUP_SHARE_MENU:
	    	  if (shareMenuEnabled) 
	    	  {
		           Intent intent = null;

		           if (playlist != null) 
		           {
		        	   AudioItem item = playlist.getItem(position);
		           
		        	   if (item != null)
		        	   {
		        		   String trackDescription = describeTrack(item);
		               
		        		   if (trackDescription.length() == 0) 
		        		   {
		        			   String appName = ActionBarHelper.getTitle(this, themeId);
		        			   trackDescription = getString(R.string.listening_to, appName);
		        		   }
		        		   
						   intent = new Intent(Intent.ACTION_SEND);
	
						   intent.setType("text/plain");
						   intent.putExtra(Intent.EXTRA_TEXT, trackDescription);
		        	   }
		        	   else
		        	   {
		        		   Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		        	   }
		           }
		           else
		           {
		        	   Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		           }
		           
		           if (intent != null)
		        	   startActivity(intent);
	    	  }
    	  
	    	  break;

    	  case GROUP_TRACK_INFO:
    		  if (playlist != null)
    		  {
    			  AudioItem item = playlist.getItem(position);
    			  
    			  if (item != null)
    			  {
    				  item.getSource().isLiveStream();

					  pendingTrackItem = item;
  					  // Dialog 3 shows progress while onPrepareDialog starts the info task for
  					  // pendingTrackItem.
  					  showDialog(3);
    			  }
    		  }
    		  
    		  break;
    		  
    	  case GROUP_DOWNLOAD_AND_PLAY:
    		  if (playlist != null)
    		  {
    			  AudioItem item = playlist.getItem(position);
    			  
    			  if (item != null && item.isDownloadable())
    			  {
    				  if (!item.getSource().isLiveStream())
    				  {
    					  // A bound cache service downloads directly; otherwise the same request
    					  // goes out as a start intent with the URI and the autoplay flag, in both
    					  // download branches.
    					  if (audioCacheService != null)
    					  {
    						  audioCacheService.download(item.getUri(), false, true);
    					  }
    					  else
    					  {
    						  Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

    						  intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", item.getUri());
    						  intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", true);

    						  startService(intent);
    					  }

    					  Analytics.sendEvent("Radio", "Play", "Radio48648");
    				  }
        		  }
        	  }

    		  break;
    		  
    	  case GROUP_DOWNLOAD:
    		  if (playlist != null)
    		  {
    			  AudioItem item = playlist.getItem(position);
    			  
    			  if (item != null && item.isDownloadable())
    			  {
    				  if (!item.getSource().isLiveStream())
    				  {
    					  if (audioCacheService != null)
    					  {
    						  audioCacheService.download(item.getUri(), false, false);
    					  }
    					  else
    					  {
    						  Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

    						  intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", item.getUri());
    						  intent.putExtra("com.mivorio.dev315366.app311032.extra.AUTOPLAY", false);

    						  startService(intent);
    					  }
        			  }
        		  }
        	  }

    		  break;
    		  
    	  case GROUP_CANCEL_DOWNLOAD:
    		  // Cancelling needs the bound cache service; without it the selection does nothing.
    		  if (playlist != null && audioCacheService != null)
    		  {
    			  AudioItem item = playlist.getItem(position);
    			  
    			  if (item != null)
    			  {
   					  audioCacheService.cancelDownload(item.getUri());
    			  }
        	  }

    		  break;
    		  
    	  case GROUP_PLAY:
    		  playTrackAt(position);
    		  
    		  Analytics.sendEvent("Radio", "Play", "Radio48648");

    		  break;
    		  
    	  case GROUP_PLAY_NOW:
    		  playTrackAt(position);

    		  Analytics.sendEvent("Radio", "Play", "Radio48648");

    		  break;
    		  
    	  case GROUP_PAUSE:
    		  if ((audioService != null) && (playlist != null))
    		  {
				  boolean isCurrent = playlist.isSameAs(audioService.getPlaylist());

				  // Pause and stop act only on the row that is the current item of the playlist
				  // the service is playing, and switch autoplay off first.
				  if (isCurrent && playlist.isCurrentIndex(position))
    			  {
    				  audioService.refreshPlaylist();
      	        	  audioService.setAutoPlay(false);

    				  Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
    				  startService(intent);
    			  }
    		  }
    		 
    		  break;
    		  
    	  case GROUP_STOP:
    		  if ((audioService != null) && (playlist != null))
    		  {
				  boolean isCurrent = playlist.isSameAs(audioService.getPlaylist());

				  if (isCurrent && playlist.isCurrentIndex(position))
    			  {
    				  audioService.refreshPlaylist();
      	        	  audioService.setAutoPlay(false);
      	        	  
    				  Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
    				  startService(intent);
    			  }
    		  }
    		  
    		  break;

    	  // When the row is the service's current item, reset rewinds the service position and, if
    	  // the cache service is bound, its cached progress. Otherwise only the cached progress is
    	  // reset, and only when the cache service is bound. The rows are redrawn only in those
    	  // cases.
    	  case GROUP_RESET:
			  if ((audioService != null) && (playlist != null))
			  {
				  boolean updateUi = false;
				  boolean isCurrent = playlist.isSameAs(audioService.getPlaylist());

				  if (isCurrent && playlist.isCurrentIndex(position))
				  {
					  audioService.refreshPlaylist();
					  audioService.setAutoPlay(false);
					  audioService.resetPosition();
					  updateUi = true;

					  if (audioCacheService != null)
						  audioCacheService.setProgress(playlist.getUri(position), 0);
				  }
				  else if (audioCacheService != null)
				  {
					  audioCacheService.setProgress(playlist.getUri(position), 0);
					  updateUi = true;
				  }

				  if (updateUi)
				  {
					  ListAdapter adapter = getListAdapter();
					  BaseAdapter adapter2 = (BaseAdapter) adapter;

					  if (adapter2 != null)
						  adapter2.notifyDataSetChanged();
				  }
			  }

			  break;

    	  // Deletion goes to the bound cache service, or to a start intent when it is not bound.
    	  case GROUP_DELETE:
    		  if (playlist != null)
    		  {
    			  AudioItem item = playlist.getItem(position);
    			  
    			  if (item != null)
    			  {
    				  if (audioCacheService != null)
    				  {
    					  audioCacheService.deleteItem(item.getUri());
    				  }
    				  else
    				  {
    					  Intent intent = new Intent("com.mivorio.dev315366.app311032.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

    					  intent.putExtra("com.mivorio.dev315366.app311032.extra.FROM_URI", item.getUri());

    					  startService(intent);
    				  }
    			  }
        	  }

    		  break;
    		  
    	  default:
    		  handled = super.onContextItemSelected(aItem);
    		  break;
      }
      
      return handled;
    }
    
    
	@Override
	public void onBackPressed()
	{
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
		
	/**
	 * Cancels any running info task with interruption and drops the references to the pending
	 * item, the service and the background drawables.
	 */
	@Override
	protected void onDestroy() 
	{
		LifecycleTracker.onDestroy(this);

		super.onDestroy();   
		
		AudioService player = audioService;
		
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		pendingTrackItem = null;
		audioService = null;

		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);

			backgroundImage = null;
		}
	}
	
	
	/**
	 * The list position is saved on every pause so updateListView can restore it later.
	 */
	@Override
	protected void onPause() 
	{
		LifecycleTracker.onPause(this);
		
		super.onPause();
		
	    saveListPosition();	 
	    configChanging = false;		
	}
	
	
	/**
	 * The platform calls this when the activity is recreated for a configuration change, so
	 * configChanging marks that case until the next onPause.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	
	/**
	 * Negative indices are skipped; each valid click starts playback of that row.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) 
	{
		int groupId = position + listOffset;
    		
    	if (groupId >= 0) 
   		{   		
			playTrackAt(groupId);
			Analytics.sendEvent("Radio", "Play", "Radio48648");
   		}

        super.onListItemClick(listView, view, position, id);
	}
	
	
	/**
	 * Applied after super.onResume, and only once, since listState is cleared afterwards.
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
		if (listState != null) 
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		LifecycleTracker.onResume(this);
	}
	
	
	/**
	 * Returning to an expandable playlist re-syncs it from the manager's last saved status:
	 * EXPANDED re-expands from resources, SAVED reloads the file if it is at most one day old, and
	 * any other status does nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();

		if (playlistExpandable)
		{
			LifecycleTracker.onRestart();

			PlaylistStatus status = Radio48648_PlaylistManager.readStatus(this);

			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadSavedPlaylist(86400000L);
		}
	}


    @Override
	protected void onUserLeaveHint() 
	{
		if (audioService != null)
			;
	}

	
	/**
	 * Saves the list state and the track-info and menu flags under the same keys onCreate reads
	 * back; the info dialog's scroll is captured only while the dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{   
		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (pendingTrackItem != null)
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		if (showingTrackInfo && (trackInfoView != null))
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			
			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", refreshNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
					
		outState.putString("StatusText", statusText);
	}
	
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState (savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	
	/**
	 * Binds the player service once, binds the cache service while playerReady is false, and
	 * registers each receiver at most once; onStop undoes all three. PLAYER_TYPE 3 is the same
	 * value the play button sends.
	 */
	@Override
	protected void onStart() 
	{
		super.onStart();
		
		LifecycleTracker.onStart(this);

		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateActionBar(actionBar, themeId);
					
		playerType = PodcastPreferences.getPlayerType(this);
		
		if (!serviceBound && !bindingRequested)
		{
				bindingRequested = true;

				Intent intent = new Intent("com.mivorio.dev315366.app311032.audio.action.START", null, this, AudioService.class);

				intent.putExtra("com.mivorio.dev315366.app311032.extra.PLAYER_TYPE", 3);			

				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (!playerReady)
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		
        if (audioReceiver == null)
        {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED");         
	        filter.addAction("com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED");
	        filter.addAction("com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED");
	        filter.addAction("com.mivorio.dev315366.app311032.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	                    
			audioReceiver = new Radio48648$AudioServiceReceiver(this);

			if (audioReceiver != null)
				registerReceiver(audioReceiver, filter);
        }

        if (ringtoneReceiver == null)
        {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET");
	        filter.addAction("com.mivorio.dev315366.app311032.SetRingtoneService.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	                    
	        ringtoneReceiver = new Radio48648$SetRingtoneReceiver(this);

			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
        }
        
        if (playlistReceiver == null)
        {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app311032.Radio48648.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        filter.addAction("com.mivorio.dev315366.app311032.Radio48648.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        filter.addAction("com.mivorio.dev315366.app311032.Radio48648.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        filter.addAction("com.mivorio.dev315366.app311032.Radio48648.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        filter.addAction("com.mivorio.dev315366.app311032.Radio48648.PlaylistManager.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        
		    playlistReceiver = new Radio48648$PlaylistManagerReceiver(this);
	        
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, filter);
        }

        // The controls are refreshed at once from whatever service is already bound.
        refreshPlaybackUi();
		Analytics.activityStart(this, "Radio");
	}

	
	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. It then
	 * cancels the load task, unbinds the services, unregisters the receivers and drops cached
	 * views so they are looked up again after a restart.
	 */
	@Override
	protected void onStop() 
	{
		super.onStop();
		
		if (playlistExpandable && !Radio48648_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();
		
		if (loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}

		if (serviceBound) 
		{
			unbindService(playerConnection);
			serviceBound = false;
			bindingRequested = false;
		}
		if (playerReady)
		{
			unbindService(cacheConnection);
			playerReady = false;
		}
		
		if (audioReceiver != null)
		{
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		
		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
        
		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		// Clearing the title view also makes refreshPlaybackUi rewrite the title on the next
		// start.
		trackTitleView = null;
		seekBar = null;
		
		// Hides the spinner and drops any deferred spinner request.
		hideRefreshSpinner();
		
		LifecycleTracker.onStop(this);
		
		Analytics.activityStop(this);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
		
	/**
	 * Makes a row current and asks the service to play it. The list adapter must already be set,
	 * since the item is read from it; a null item or a missing service leaves only the playlist's
	 * index changed. Autoplay is switched off before the play intent carrying the index is sent.
	 */
	void playTrackAt(int trackIndex)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(trackIndex);
		}
									
		ListAdapter adapter = getListAdapter(); 
		AudioItem item = (AudioItem)adapter.getItem(trackIndex);
						
		if (item != null)		
		{
			if (audioService != null) 
			{
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
								
				audioService.setAutoPlay(false);
				
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev315366.app311032.extra.TRACK_INDEX", trackIndex);

				startService(intent);
								
	    		// Cleared so that refreshPlaybackUi writes the new title.
	    		trackTitleView = null;

				// If not bound yet, it binds with the same play intent; once bound, the controls
				// are refreshed now.
				if (!serviceBound) 
				{
					bindingRequested = true;
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
				}
				else
				{
					refreshPlaybackUi();
				}
			}
		}			
	}


	// Hands the new playlist to the audio service, keeping the service's
	// current track selected when the service plays a matching playlist.

	void syncServicePlaylist(Playlist newPlaylist)
	{
		// Nothing happens without a service, and a service with no playlist simply receives the
		// new one.
		if ((audioService != null) && (newPlaylist != null))
		{
			Playlist runningPlaylist = audioService.getPlaylist();

			if (runningPlaylist != null)
			{
				Playlist.checkState();

				// When the service's playlist no longer matches, its current track is carried over
				// to the new playlist. The running index is kept if it still points at the
				// service's current item; otherwise that item is searched by identity, then by
				// URI. For example, an item playing at 4 that now sits at 2 makes index 2 current.
				// A running playlist that is a different list entirely is left alone and not
				// handed over.
				if (!runningPlaylist.matches(playlist))
				{
					if (!runningPlaylist.isSameAs(newPlaylist))
						return;

					int newIndex = runningPlaylist.getCurrentIndex();

					if ((newIndex == -1) || !AudioItem.isSame(runningPlaylist.getItem(newIndex), audioService.getCurrentItem()))
					{
						AudioItem track = audioService.getCurrentItem();

						if (track != null)
						{
							newIndex = newPlaylist.indexOf(track);

							// Try again using URI.

							if (newIndex == -1)
								newIndex = newPlaylist.indexOfUri(track.getUri());
						}
						else
						{
							newIndex = -1;
						}
					}

					// Select the track found in the new playlist.

					if (newPlaylist.isValidIndex(newIndex))
						newPlaylist.setCurrentIndex(newIndex);
				}

				// The player state is copied from the service whenever the service had a playlist.
				newPlaylist.setPlayerState(audioService.getState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}


	/**
	 * True only when the cache service is bound, the URI is non-empty and the file at the cache
	 * path exists.
	 */
	boolean isCachedFileAvailable(String uri)
	{
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getPath(uri)).exists();
	}


	/**
	 * Called for the Preparing, Playing and Stopped states. It starts progressTimer and makes the
	 * time text visible, and does nothing before the time view has been found.
	 */
	void stopBlinking()
	{
		if ((progressTimer != null) && (currentTimeView != null))
		{
			progressTimer.start();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Called for the Paused state; stops progressTimer without touching the time view's
	 * visibility.
	 */
	void startBlinking()
	{
		if (progressTimer != null)
			progressTimer.stop();
	}


	/**
	 * Zeroes the seek bar, found lazily, and the time text.
	 */
	void resetProgress()
	{
	    if (seekBar == null)
	    	seekBar = (SeekBar)findViewById(R.id.seekbar);

		if (seekBar != null)
			seekBar.setProgress(0);

		setTimeText("0:00");
	}
	
	
    @Override
	public boolean onPrepareOptionsMenu (Menu menu)
    {
    	return(super.onPrepareOptionsMenu(menu));    	
    } 
}
