package com.mivorio.dev315366.app311032;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file off the UI thread and tells the listener whether it went.
 */
final class DeleteFileTask extends AsyncTask<String, Void, Boolean>
{
	final DeleteCompleteListener listener;

	DeleteFileTask(DeleteCompleteListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(String... paths)
	{
		// Only the first path is used. delete gives false when the file is missing or won't go.
		return new File(paths[0]).delete();
	}

	@Override
	protected void onPostExecute(Boolean deleted)
	{
		// Runs on the UI thread, so the listener can touch service state directly.
		this.listener.onDeleteComplete(deleted);
	}
}
