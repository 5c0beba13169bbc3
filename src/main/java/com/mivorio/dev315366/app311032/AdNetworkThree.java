package com.mivorio.dev315366.app311032;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Placeholder network: every operation reports failure or zero, so it is never usable.
 */
public final class AdNetworkThree extends AdNetwork {
	@Override
	public final boolean prepare(Activity activity) {
		return false;
	}

	@Override
	protected final boolean showBanner(Activity activity, View view) {
		return false;
	}

	@Override
	public final boolean loadBanner(Activity activity, ViewGroup view, AdListener2 listener2) {
		return false;
	}

	@Override
	protected final int getLayoutId() {
		return 0;
	}

	@Override
	protected final int getViewId() {
		return 0;
	}

	@Override
	protected final boolean isAvailable() {
		return false;
	}
}
