package com.mivorio.dev315366.app311032;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache that AudioCacheService holds: track uri to CacheItem, with the files in the
 * app's folder on external storage. It travels to AudioCacheSaver and back from AudioCacheLoader as a
 * parcel; they keep it in a private file (writeTo/readFrom).
 */
final class AudioCacheMap implements PlaylistLoader, Parcelable
{
	/**
	 * EMPTY is shared and mutable, so nothing may be stored in it.
	 */
	static final AudioCacheMap EMPTY = new AudioCacheMap();

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>()
	{
		@Override
		public AudioCacheMap createFromParcel(Parcel in)
		{
			AudioCacheMap cache = new AudioCacheMap();
			// Reads in writeToParcel's order: uri, state name, progress, path, then cached as an
			// int.
			for (int i = in.readInt(); i > 0; i--)
				cache.put(in.readString(), CacheState.valueOf(in.readString()), in.readInt(), in.readString(), in.readInt() != 0);
			return cache;
		}

		@Override
		public AudioCacheMap[] newArray(int size)
		{
			return new AudioCacheMap[size];
		}
	};

	private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();
	private CacheListener listener;

	/**
	 * Creates the entry on first use, so every setter adds its uri. getItem, getPath and contains
	 * do not.
	 */
	private synchronized CacheItem item(String uri)
	{
		CacheItem item = this.items.get(uri);
		if (item == null)
		{
			item = new CacheItem();
			this.items.put(uri, item);
		}
		return item;
	}

	private void put(String uri, CacheState state, int progress, String path, boolean cached)
	{
		CacheItem item = this.item(uri);
		item.state = state;
		item.progress = progress;
		item.path = path;
		item.cached = cached;
	}

	@Override
	public synchronized String getPath(String uri)
	{
		// An unknown uri gives "", so getTempPath then returns ".tmp".
		return this.items.containsKey(uri) ? this.items.get(uri).path : "";
	}

	@Override
	public String getTempPath(String uri)
	{
		return this.getPath(uri) + ".tmp";
	}

	/**
	 * A path in the cache folder that no file takes yet, named after the uri's hash and keeping the
	 * uri's file extension.
	 */
	@Override
	public String createPath(String uri)
	{
		String segment = Uri.parse(uri).getLastPathSegment();
		// getLastPathSegment is null for a uri with no path; the name then gets no extension.
		int dot = segment != null ? segment.lastIndexOf('.') : -1;
		// A uri whose hash is 0x1f3a and whose path ends in song.mp3 gives 1f3a.mp3;
		// "archive.tar.gz" keeps only ".gz".
		String name = Integer.toHexString(uri.hashCode()) + (dot >= 0 ? segment.substring(dot) : "");
		File file = new File(this.getDirectory(), name);
		// Taken names get a counter prefix: 1-1f3a.mp3, then 2-1f3a.mp3, and so on.
		for (int i = 1; file.exists(); i++)
			file = new File(this.getDirectory(), i + "-" + name);
		return file.getPath();
	}

	@Override
	public String getDirectory()
	{
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.mivorio.dev315366.app311032/cache/audio").getPath();
	}

	@Override
	public void setListener(CacheListener listener)
	{
		this.listener = listener;
	}

	@Override
	public synchronized boolean contains(String uri)
	{
		return this.items.containsKey(uri);
	}

	@Override
	public void setItem(String uri, int progress, CacheState state)
	{
		// Progress is set before the status, so a listener called on the change sees the new
		// progress.
		this.item(uri).progress = progress;
		this.setStatus(uri, state);
	}

	@Override
	public void setStatus(String uri, CacheState status)
	{
		CacheItem item = this.item(uri);
		// The listener hears only real changes of state.
		if (item.state != status)
		{
			item.state = status;
			if (this.listener != null)
				this.listener.onStatusChange(uri, status);
		}
	}

	@Override
	public CacheState getStatus(String uri)
	{
		return this.getItem(uri).state;
	}

	@Override
	public boolean isCached(String uri)
	{
		return this.getItem(uri).cached;
	}

	@Override
	public void setProgress(String uri, int progress)
	{
		this.item(uri).progress = progress;
	}

	@Override
	public void setCached(String uri, boolean value)
	{
		this.item(uri).cached = value;
	}

	@Override
	public synchronized CacheItem getItem(String uri)
	{
		return this.items.containsKey(uri) ? this.items.get(uri) : CacheItem.empty();
	}

	@Override
	public void setPath(String uri, String path)
	{
		this.item(uri).path = path;
	}

	/**
	 * Field order must match readFrom. writeUTF throws for strings over 65535 encoded bytes.
	 */
	synchronized void writeTo(DataOutputStream out) throws IOException
	{
		out.writeInt(this.items.size());
		for (Map.Entry<String, CacheItem> entry : this.items.entrySet())
		{
			CacheItem item = entry.getValue();
			out.writeUTF(entry.getKey());
			out.writeUTF(item.state.name());
			out.writeInt(item.progress);
			out.writeUTF(item.path);
			out.writeBoolean(item.cached);
		}
	}

	void readFrom(DataInputStream in) throws IOException
	{
		// Entries read here overwrite any the map already holds for the same uri.
		for (int i = in.readInt(); i > 0; i--)
			this.put(in.readUTF(), CacheState.valueOf(in.readUTF()), in.readInt(), in.readUTF(), in.readBoolean());
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel out, int flags)
	{
		out.writeInt(this.items.size());
		for (Map.Entry<String, CacheItem> entry : this.items.entrySet())
		{
			CacheItem item = entry.getValue();
			out.writeString(entry.getKey());
			out.writeString(item.state.name());
			out.writeInt(item.progress);
			out.writeString(item.path);
			out.writeInt(item.cached ? 1 : 0);
		}
	}
}
