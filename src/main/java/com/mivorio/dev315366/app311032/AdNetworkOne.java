package com.mivorio.dev315366.app311032;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * AdMob: a banner in the network's layout; a failed load hands the layout to the fallback.
 */
public final class AdNetworkOne extends AdNetwork {
	static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

	@Override
	public final boolean prepare(Activity activity) {
		return true;
	}

	@Override
	protected final boolean showBanner(Activity activity, View view) {
		// No listener is passed for a banner shown in the network's own layout.
		return loadBanner(activity, (ViewGroup) view.findViewById(getViewId()), AdListener2.NONE);
	}

	@Override
	public final boolean loadBanner(Activity activity, ViewGroup view, AdListener2 listener2) {
		// A new AdView on every call; calling again on the same container adds a second banner.
		AdView adView = new AdView(activity);
		adView.setAdUnitId(AD_UNIT_ID);
		adView.setAdSize(AdSize.BANNER);
		// The listener keeps the activity and the container, so a failed load can hand the
		// container to the fallback.
		adView.setAdListener(new BannerAdListener(this, activity, view));
		view.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
		return true;
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.ad_network_one;
	}

	@Override
	protected final int getViewId() {
		return R.id.ad_network_one_banner;
	}

	@Override
	protected final boolean isAvailable() {
		return true;
	}
}
