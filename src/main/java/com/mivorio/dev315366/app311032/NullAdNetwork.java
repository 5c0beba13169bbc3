/*
 * AdNetwork that never loads or shows anything. Every availability, preparation and loading method
 * returns false, and both the layout id and the view id are 0.
 */
package com.mivorio.dev315366.app311032;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class NullAdNetwork extends AdNetwork {
	@Override
	public boolean loadBanner(final Activity activity, final ViewGroup viewGroup, AdListener2 listener) {
		return false;
	}

	@Override
	protected boolean showBanner(Activity activity, View bannerView) {
		return false;
	}

	@Override
	protected int getLayoutId() {
		return 0;
	}

	@Override
	protected int getViewId() {
		return 0;
	}

	@Override
	protected boolean isAvailable() {
		return false;
	}

    @Override
    public boolean prepare(Activity activity) {
        return false;
    }
}
