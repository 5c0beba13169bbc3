package com.mivorio.dev315366.app311032;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A banner ad network the managers pick from. A network that fails to get an ad hands its view to
 * fallbackListener once (failed keeps it from doing so twice); the manager clears failed when it
 * attaches the network again.
 */
public abstract class AdNetwork {
	ViewActionHandler fallbackListener;
	boolean failed;

	public abstract boolean prepare(Activity activity);

	/**
	 * showBanner gets the inflated getLayoutId() layout; getViewId() names the container within
	 * it.
	 */
	protected abstract boolean showBanner(Activity activity, View view);

	public abstract boolean loadBanner(Activity activity, ViewGroup view, AdListener2 listener2);

	protected abstract int getLayoutId();

	protected abstract int getViewId();

	protected abstract boolean isAvailable();

	// Lifecycle events forwarded by the managers; a network with nothing to do leaves them empty.
	void onCreate(Activity activity) {
	}

	void onStart(Activity activity) {
	}

	void onResume(Activity activity) {
	}

	void onDestroy(Activity activity) {
	}
}
