package com.mivorio.dev315366.app311032;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies a track into the shared ringtone, notification or alarm folder, registers it with
 * MediaStore and makes it the default sound of that type; reports RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService
{
	static final String EXTRA_AUDIO_ITEM = "com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_ITEM";
	static final String EXTRA_AUDIO_FOLDER = "com.mivorio.dev315366.app311032.SetRingtoneService.AUDIO_FOLDER";
	static final String EXTRA_RINGTONE_TYPE = "com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_TYPE";

	static final String BROADCAST_RINGTONE_SET = "com.mivorio.dev315366.app311032.SetRingtoneService.RINGTONE_SET";
	static final String BROADCAST_ERROR = "com.mivorio.dev315366.app311032.SetRingtoneService.ERROR";

	public SetRingtoneService()
	{
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// EXTRA_AUDIO_ITEM is required. The folder extra is read only for asset items.
		AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
		// Without the extra the type defaults to ringtone.
		int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		String result = BROADCAST_RINGTONE_SET;
		try
		{
			String uri = item.getUri();
			// The last path segment becomes the file and display name, e.g. "a/b/song.mp3" gives
			// "song.mp3".
			String name = new File(uri).getName();
			// Any type other than alarm or notification goes to the ringtones folder.
			String folderName = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
					: type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
			InputStream in = item.isAsset() ? getAssets().open(folder + "/" + uri) : new URL(uri).openStream();
			try
			{
				ContentValues values = new ContentValues();
				values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
				// An unknown extension gives a null MIME type.
				values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name)));
				values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
				values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
				values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
				values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
				// From Android 10 MediaStore places the file in the shared folder and hands out a
				// stream to it; before, the file is written there and its path registered.
				Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				File file = new File(Environment.getExternalStoragePublicDirectory(folderName), name);
				if (Build.VERSION.SDK_INT >= 29)
				{
					values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
					values.put(MediaStore.MediaColumns.RELATIVE_PATH, folderName);
				}
				else
				{
					// The mkdirs result is not checked; a missing folder shows up as an
					// IOException when the file is opened.
					file.getParentFile().mkdirs();
					values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
					table = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
				}
				ContentResolver resolver = getContentResolver();
				Uri ringtoneUri = resolver.insert(table, values);
				// A null row from insert is turned into an IOException, so it is reported as
				// ERROR.
				if (ringtoneUri == null)
					throw new IOException("MediaStore refused " + name);
				// Matches the table choice above: the MediaStore stream from Android 10 on, the
				// file path before.
				OutputStream out = Build.VERSION.SDK_INT >= 29 ? resolver.openOutputStream(ringtoneUri) : new FileOutputStream(file);
				try
				{
					byte[] buffer = new byte[8192];
					// Copies in 8 KB chunks until read returns -1.
					for (int n; (n = in.read(buffer)) != -1; )
						out.write(buffer, 0, n);
				}
				finally
				{
					out.close();
				}
				// The default is set only after a full copy, so a failed copy leaves the previous
				// default in place.
				RingtoneManager.setActualDefaultRingtoneUri(this, type, ringtoneUri);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException | SecurityException e)
		{
			// Permission failures are reported the same as I/O failures.
			result = BROADCAST_ERROR;
		}
		// Sent in every case, success or ERROR, with CATEGORY_DEFAULT added.
		sendBroadcast(new Intent(result).addCategory(Intent.CATEGORY_DEFAULT));
	}
}
