/*
 * Handles a broadcast by calling the static Radio48616.isDownloadStatusShown and ignoring its
 * result; the context and intent are not read.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48616$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio48616 activity;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		Radio48616.isDownloadStatusShown();
	}
}
