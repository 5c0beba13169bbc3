/*
 * Provider whose createHelper returns a new AdManager built from the inherited ad unit id on each
 * call.
 */
package com.mivorio.dev315366.app311032;

final class AdMobInterstitialProvider extends InterstitialProvider {
	AdMobInterstitialProvider(int id, String adUnitId) {
		super(id, adUnitId);
	}

	@Override
	final InterstitialHelperBase createHelper() {
		AdManager helper = new AdManager(adUnitId);
		return helper;
	}
}
