package com.mivorio.dev315366.app311032;

import android.content.Context;
import android.content.Intent;

/**
 * Performs deferred activity launch by calling Context.startActivity(Intent).
 */
public final class LaunchActivityTask implements Runnable {
	
	// The context used to launch the activity
	private final Context context;
	
	// The intent describing the activity to launch
	private final Intent intent;
	
	/**
	 * The context must be able to start the activity when run, which may be later than
	 * construction.
	 */
	public LaunchActivityTask(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
	}
	
	/**
	 * Launches the activity described by the intent.
	 */
	@Override
	public final void run() {
		context.startActivity(intent);
	}
	
}
