package com.mivorio.dev315366.app311032;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.webkit.URLUtil;

import java.io.IOException;

/**
 * Bound and started service that plays the current playlist through MediaPlayer and reports its
 * state, position, now-playing text and errors by broadcast.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	//	ACTIONS
	static final String ACTION_PLAY = "com.mivorio.dev315366.app311032.audio.action.PLAY";
	static final String ACTION_PAUSE = "com.mivorio.dev315366.app311032.audio.action.PAUSE";
	static final String ACTION_STOP = "com.mivorio.dev315366.app311032.audio.action.STOP";
	static final String ACTION_PREVIOUS = "com.mivorio.dev315366.app311032.audio.action.PREVIOUS";
	static final String ACTION_NEXT = "com.mivorio.dev315366.app311032.audio.action.NEXT";
	static final String ACTION_PLAY_IF_PAUSED = "com.mivorio.dev315366.app311032.audio.action.PLAY_IF_PAUSED";

	//	BROADCASTS
	static final String BROADCAST_STATE_CHANGED = "com.mivorio.dev315366.app311032.broadcast.STATE_CHANGED";
	static final String BROADCAST_POSITION_CHANGED = "com.mivorio.dev315366.app311032.broadcast.POSITION_CHANGED";
	static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev315366.app311032.broadcast.NOW_PLAYING_TEXT_CHANGED";
	static final String BROADCAST_TRACK_CHANGED = "com.mivorio.dev315366.app311032.broadcast.TRACK_CHANGED";
	static final String BROADCAST_ERROR = "com.mivorio.dev315366.app311032.broadcast.ERROR";

	//	EXTRAS
	static final String EXTRA_TRACK_INDEX = "com.mivorio.dev315366.app311032.extra.TRACK_INDEX";
	static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev315366.app311032.extra.PLAYER_TYPE";
	static final String EXTRA_AUDIO_ITEM = "com.mivorio.dev315366.app311032.extra.AUDIO_ITEM";
	static final String EXTRA_STATE = "com.mivorio.dev315366.app311032.extra.STATE";
	static final String EXTRA_SEEK_POSITION = "com.mivorio.dev315366.app311032.extra.SEEK_POSITION";
	static final String EXTRA_NOW_PLAYING_TEXT = "com.mivorio.dev315366.app311032.extra.NOW_PLAYING_TEXT";
	static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev315366.app311032.extra.ERROR_MESSAGE";

	private Playlist playlist;
	private PlayerState state = PlayerState.Stopped;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private AudioItem currentItem;
	private String nowPlayingText = "";
	private boolean streaming;
	/**
	 * Set on pause: a later play action resumes the paused track instead of starting the one it
	 * names. Screens clear it before an explicit track choice.
	 */
	private boolean autoPlay;
	private int playerType;
	private MediaPlayer player;
	/**
	 * Created with the service on the main thread, so the ticker and the MediaPlayer callbacks all
	 * run there.
	 */
	private final Handler handler = new Handler();
	/**
	 * Reposts itself every 1000 ms. It ends on its own once the state leaves Playing, and
	 * releasePlayer removes it as well.
	 */
	private final Runnable positionTicker = new Runnable() {
		public void run() {
			if (state == PlayerState.Playing) {
				broadcastPosition();
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent)
	{
		// A bind without EXTRA_PLAYER_TYPE keeps the player type already held.
		playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String action = intent.getAction();
		if (ACTION_PLAY.equals(action))
		{
			playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
			// A paused player with autoPlay set resumes where it stopped. Otherwise the track at
			// EXTRA_TRACK_INDEX starts, defaulting to 0.
			if (autoPlay && state == PlayerState.Paused)
				startPlayer();
			else
				play(intent.getIntExtra(EXTRA_TRACK_INDEX, 0));
		}
		else if (ACTION_PAUSE.equals(action))
		{
			// Pause only acts from Playing. While Preparing the player hasn't started, and in
			// Playing the player is never null.
			if (state == PlayerState.Playing)
			{
				player.pause();
				autoPlay = true;
				setState(PlayerState.Paused);
			}
		}
		else if (ACTION_STOP.equals(action))
		{
			stop();
			stopSelf();
		}
		else if (ACTION_PREVIOUS.equals(action))
		{
			if (playlist != null)
			{
				// The index is read before moving so playIfMoved can tell whether the move changed
				// anything.
				int index = playlist.getCurrentIndex();
				playlist.previous();
				playIfMoved(index);
			}
		}
		else if (ACTION_NEXT.equals(action))
		{
			if (playlist != null)
			{
				int index = playlist.getCurrentIndex();
				playlist.moveToNext(AdvanceMode.MANUAL);
				playIfMoved(index);
			}
		}
		else if (ACTION_PLAY_IF_PAUSED.equals(action))
		{
			AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
			// Resumes only when the paused track is the item named, so a screen for another track
			// can't resume this one.
			if (state == PlayerState.Paused && AudioItem.isSame(item, currentItem))
				startPlayer();
		}
		// The service is not restarted after its process is killed.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		releasePlayer();
		super.onDestroy();
	}

	public String getPlayAction() { return ACTION_PLAY; }
	public String getPauseAction() { return ACTION_PAUSE; }
	public String getStopAction() { return ACTION_STOP; }
	public String getPreviousAction() { return ACTION_PREVIOUS; }
	public String getNextAction() { return ACTION_NEXT; }

	public Playlist getPlaylist()
	{
		return playlist;
	}

	/**
	 * A fresh copy of the held playlist, with no current index of its own, takes over the held
	 * one's, so the current track stays current; a playlist that brings its own index keeps it.
	 */
	public void setPlaylist(Playlist playlist)
	{
		if (playlist != null && playlist.getCurrentIndex() == -1 && hasCurrentTrack() && playlist.matches(this.playlist))
			playlist.setCurrentIndex(this.playlist.getCurrentIndex());
		this.playlist = playlist;
	}

	/**
	 * Commits the playlist handed over by setPlaylist: it takes the service's repeat mode and
	 * player state, so the list shows the right state for its current row.
	 */
	public void refreshPlaylist()
	{
		if (playlist != null)
		{
			playlist.setRepeatMode(repeatMode);
			playlist.setPlayerState(state);
		}
	}

	public void setRepeatMode(RepeatMode repeatMode)
	{
		// The service keeps the mode too, so a playlist handed over later picks it up in
		// refreshPlaylist.
		this.repeatMode = repeatMode;
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);
	}

	public void setAutoPlay(boolean autoPlay)
	{
		this.autoPlay = autoPlay;
	}

	/**
	 * Forgets the current track, stopping it if it is loaded.
	 */
	public void resetPosition()
	{
		stop();
		currentItem = null;
		nowPlayingText = "";
	}

	public PlayerState getState()
	{
		return state;
	}

	public PlaylistMode getPlaylistMode()
	{
		// With no playlist the mode reads as SEQUENTIAL.
		return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	public AudioItem getCurrentItem()
	{
		return currentItem;
	}

	public String getNowPlayingText()
	{
		return nowPlayingText;
	}

	/**
	 * The position in ms of the loaded track, or -1 while none is prepared.
	 */
	public int getPosition()
	{
		// Preparing also gives -1, since the player has no position before onPrepared.
		if (state == PlayerState.Playing || state == PlayerState.Paused)
			return player.getCurrentPosition();
		return -1;
	}

	public boolean isPlaying() { return state == PlayerState.Playing; }
	public boolean isPaused() { return state == PlayerState.Paused; }
	/** Nothing is preparing, playing or paused. */
	public boolean isIdle() { return state == PlayerState.Stopped; }
	/** A track is preparing or playing. */
	public boolean isActive() { return state == PlayerState.Preparing || state == PlayerState.Playing; }
	public boolean hasCurrentTrack() { return currentItem != null; }
	/** The current track comes over the network rather than from an asset or a file. */
	public boolean isStreaming() { return streaming; }

	private void play(int index)
	{
		// With no playlist or a bad index the call is ignored, and whatever plays keeps playing.
		if (playlist == null || !playlist.isValidIndex(index))
			return;
		// Drops the previous player and its ticker, so only one MediaPlayer exists at a time.
		releasePlayer();
		playlist.setCurrentIndex(index);
		currentItem = playlist.getItem(index);
		nowPlayingText = currentItem.getTitle();
		String uri = currentItem.getUri();
		// An asset never counts as streaming, whatever its uri looks like.
		streaming = !currentItem.isAsset() && URLUtil.isNetworkUrl(uri);
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try
		{
			if (currentItem.isAsset())
			{
				// Assets sit under the playlist's folder: folder "a" and uri "b.mp3" open
				// "a/b.mp3".
				AssetFileDescriptor afd = getAssets().openFd(playlist.getFolder() + "/" + uri);
				// Offset and length mark the asset inside the package file, which the descriptor
				// covers as a whole.
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			}
			else
				player.setDataSource(uri);
		}
		catch (IOException e)
		{
			// nowPlayingText already holds the new title, so the error names the track that
			// failed.
			fail();
			return;
		}
		// The state is Preparing before prepareAsync, so onPrepared or onError always find it set.
		setState(PlayerState.Preparing);
		sendBroadcast(newBroadcast(BROADCAST_TRACK_CHANGED));
		sendBroadcast(newBroadcast(BROADCAST_NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, nowPlayingText));
		player.prepareAsync();
	}

	/**
	 * A manual move that stays put (an end of the list without repeat) leaves the track as it is.
	 */
	private void playIfMoved(int index)
	{
		if (playlist.getCurrentIndex() != index)
			play(playlist.getCurrentIndex());
	}

	private void startPlayer()
	{
		player.start();
		setState(PlayerState.Playing);
		// Removing first keeps a resume from running two tickers at once.
		handler.removeCallbacks(positionTicker);
		handler.post(positionTicker);
	}

	private void stop()
	{
		releasePlayer();
		// Stopping twice sends STATE_CHANGED only once.
		if (state != PlayerState.Stopped)
			setState(PlayerState.Stopped);
	}

	private void releasePlayer()
	{
		handler.removeCallbacks(positionTicker);
		if (player != null)
		{
			player.release();
			player = null;
		}
	}

	/**
	 * The current track can't be played: the player is dropped and the screens get the reason.
	 */
	private void fail()
	{
		stop();
		sendBroadcast(newBroadcast(BROADCAST_ERROR).putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.unable_to_play_track, nowPlayingText)));
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		startPlayer();
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// The playlist keeps the track when repeating one, and has none left at the end without repeat.
		playlist.moveToNext(AdvanceMode.AUTOMATIC);
		if (playlist.isValidIndex(playlist.getCurrentIndex()))
			play(playlist.getCurrentIndex());
		else
			stop();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		fail();
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		return true;
	}

	private void setState(PlayerState state)
	{
		// The field is set before the broadcast, so receivers that query the service see the new
		// state.
		this.state = state;
		if (playlist != null)
			playlist.setPlayerState(state);
		sendBroadcast(newBroadcast(BROADCAST_STATE_CHANGED).putExtra(EXTRA_STATE, state.name()).putExtra(EXTRA_PLAYER_TYPE, playerType));
	}

	private void broadcastPosition()
	{
		sendBroadcast(newBroadcast(BROADCAST_POSITION_CHANGED).putExtra(EXTRA_SEEK_POSITION, getPosition()));
	}

	private static Intent newBroadcast(String action)
	{
		// A receiver's filter has to list CATEGORY_DEFAULT, because a broadcast matches only
		// filters that hold all of its categories.
		return new Intent(action).addCategory(Intent.CATEGORY_DEFAULT);
	}
}
