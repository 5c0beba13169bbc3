/*
 * Chooses which ad network shows a banner and moves on to a fallback network when asked.
 * pickNetwork draws a random number from 0 to 99 and maps it onto cumulative cutoffs built from
 * each enabled network's percentage share, evening out shares that do not total 100. The chosen
 * network gets this manager as its fallbackListener. onActionView then walks fallback indexes
 * upward from the shared currentFallbackIndex, which pickNetwork and onAction reset to 0. All
 * state is static, so every instance shares the same networks, shares and index, and the lifecycle
 * methods forward to each network created so far.
 */
package com.mivorio.dev315366.app311032;

import android.app.Activity;
import android.view.View;

import java.util.Random;

public final class AdNetworkManager implements ViewActionHandler {

	// Master switches.
	private static final boolean leadBoltEnabled = false;
	
	/**
	 *  Master switch, normally TRUE, allows the
	 *  percentage calculation to be bypassed.
	 */
	private static final boolean percentagesEnabled = true;	
	/**
	 *  Percentage share of each ad network. If the shares of the enabled
	 *  networks do not add up to 100, they are spread evenly.
	 * */
	private static int adMobPercentage = -1;
	/**
	 * A value of -1 means no share is set; because -1 can never total 100, the first pickNetwork
	 * call replaces the shares of enabled networks with an even split.
	 */
	private static int millennialPercentage = -1;
	private static int mobPartnerPercentage = -1;
	private static int adZerkPercentage = -1;
	private static int javascriptPercentage = -1;
	private static int staticAdPercentage = -1;
	private static int leadBoltPercentage = -1;
	private static int adIQuityPercentage = -1;
	private static int amazonPercentage = -1;
	private static int samsungAdHubPercentage = -1;
	private static int appLovinPercentage = -1;
	private static int startAppPercentage = -1;
	private static int airpushPercentage = -1;
	private static int airpush360Percentage = -1;

	// Upper bounds of each network's range for the random number.
	private static int adMobCutOff = -1;
	/**
	 * Each cutoff is an exclusive upper bound on the 0 to 99 draw, cumulative across enabled
	 * networks in order; -1 means not computed, and resetCutOffs restores -1.
	 */
	private static int millennialCutOff = -1;
	private static int mobPartnerCutOff = -1;
	private static int adZerkCutOff = -1;
	private static int javascriptCutOff = -1;
	private static int leadBoltCutOff = -1;
	private static int adIQuityCutOff = -1;
	private static int amazonCutOff = -1;
	private static int samsungCutOff = -1;
	private static int appLovinCutOff = -1;
	private static int startAppCutOff = -1;
	private static int airpushCutOff = -1;
	private static int airpush360CutOff = -1;
	private static int staticCutOff = -1;

	/**
	 * While false, pickNetwork rebuilds the cutoffs from the current shares; resetCutOffs clears
	 * it so the next pick recomputes them.
	 */
	private static boolean percentagesInitialized = false;

	/**
	 * Each network stays null until it is created (networkOne and leadBoltNetwork by the getters
	 * below), so the lifecycle forwarders skip null ones.
	 */
	private static AdNetworkOne networkOne;
	private static AdNetworkTwo networkTwo;
	private static AdNetworkThree networkThree;
	private static AdNetworkFour networkFour;
	private static AdNetworkFive networkFive;
	private static LeadBoltNetwork leadBoltNetwork;
	private static NoopBridge noopBridge;
	private static AdNetworkEight networkEight;
	private static AdNetworkNine networkNine;
	private static NullAdNetwork nullNetwork;
	private static AdNetworkTen networkTen;
	private static AdNetworkEleven networkEleven;
	private static AdNetworkTwelve networkTwelve;
	private static AdNetworkThirteen networkThirteen;

	/**
	 * Last fallback index tried by onActionView; pickNetwork and onAction reset it to 0 so the
	 * next fallback scan starts at index 1.
	 */
	private static int currentFallbackIndex;
	/**
	 * While true, AdMob is left out of the network count, the shares, the cutoffs and the fallback
	 * scan; resetCutOffs handles the pending reset and then clears this flag.
	 */
	private static boolean cutOffPending = false;

	/**
	 * getNetworkCount returns at most 2, so this is always 9; it is fixed at class initialization,
	 * after cutOffPending has been set to false.
	 */
	private static final int maxFallbackIndex = Math.max(getNetworkCount(), 9);

	/**
	 * Forwards onCreate to each network created so far, in a fixed order; a network created later
	 * does not receive this call.
	 */
	static void onCreateAll(Activity activity) {
		if(networkOne != null) networkOne.onCreate(activity);
		if(networkTwo != null) networkTwo.onCreate(activity);
		if(networkThree != null) networkThree.onCreate(activity);
		if(networkFour != null) networkFour.onCreate(activity);
		if(networkFive != null) networkFive.onCreate(activity);
		if(leadBoltNetwork != null) leadBoltNetwork.onCreate(activity);
		if(noopBridge != null) noopBridge.onCreate(activity);
		if(networkEight != null) networkEight.onCreate(activity);
		if(networkNine != null) networkNine.onCreate(activity);
		if(nullNetwork != null) nullNetwork.onCreate(activity);
		if(networkTen != null) networkTen.onCreate(activity);
		if(networkEleven != null) networkEleven.onCreate(activity);
		if(networkTwelve != null) networkTwelve.onCreate(activity);
		if(networkThirteen != null) networkThirteen.onCreate(activity);
	}

	/**
	 * Only when a reset is pending, marks the percentages uninitialized and returns every cutoff
	 * to -1 so pickNetwork rebuilds them.
	 */
	static void resetCutOffs() {
		if(cutOffPending) {
			percentagesInitialized = false;
			adMobCutOff = -1;
			millennialCutOff = -1;
			mobPartnerCutOff = -1;
			adZerkCutOff = -1;
			javascriptCutOff = -1;
			leadBoltCutOff = -1;
			adIQuityCutOff = -1;
			amazonCutOff = -1;
			samsungCutOff = -1;
			appLovinCutOff = -1;
			startAppCutOff = -1;
			airpushCutOff = -1;
			airpush360CutOff = -1;
			staticCutOff = -1;	
		}
		// Cleared in both branches, so AdMob is counted again after any call.
		cutOffPending = false;
	}

	/**
	 * Same fan-out as onCreateAll, for onStart.
	 */
	static void onStartAll(Activity activity) {
		if(networkOne != null) networkOne.onStart(activity);
		if(networkTwo != null) networkTwo.onStart(activity);
		if(networkThree != null) networkThree.onStart(activity);
		if(networkFour != null) networkFour.onStart(activity);
		if(networkFive != null) networkFive.onStart(activity);
		if(leadBoltNetwork != null) leadBoltNetwork.onStart(activity);
		if(noopBridge != null) noopBridge.onStart(activity);
		if(networkEight != null) networkEight.onStart(activity);
		if(networkNine != null) networkNine.onStart(activity);
		if(nullNetwork != null) nullNetwork.onStart(activity);
		if(networkTen != null) networkTen.onStart(activity);
		if(networkEleven != null) networkEleven.onStart(activity);
		if(networkTwelve != null) networkTwelve.onStart(activity);
		if(networkThirteen != null) networkThirteen.onStart(activity);
	}

	/**
	 * Same fan-out as onCreateAll, for onResume.
	 */
	static void onResumeAll(Activity activity) {
		if(networkOne != null) networkOne.onResume(activity);
		if(networkTwo != null) networkTwo.onResume(activity);
		if(networkThree != null) networkThree.onResume(activity);
		if(networkFour != null) networkFour.onResume(activity);
		if(networkFive != null) networkFive.onResume(activity);
		if(leadBoltNetwork != null) leadBoltNetwork.onResume(activity);
		if(noopBridge != null) noopBridge.onResume(activity);
		if(networkEight != null) networkEight.onResume(activity);
		if(networkNine != null) networkNine.onResume(activity);
		if(nullNetwork != null) nullNetwork.onResume(activity);
		if(networkTen != null) networkTen.onResume(activity);
		if(networkEleven != null) networkEleven.onResume(activity);
		if(networkTwelve != null) networkTwelve.onResume(activity);
		if(networkThirteen != null) networkThirteen.onResume(activity);
	}

	static void checkAll() {
		if (networkOne != null) { AdNetworkOne network = networkOne; }
		if (networkTwo != null) { AdNetworkTwo network = networkTwo; }
		if (networkThree != null) { AdNetworkThree network = networkThree; }
		if (networkFour != null) { AdNetworkFour network = networkFour; }
		if (networkFive != null) { AdNetworkFive network = networkFive; }
		if (leadBoltNetwork != null) { LeadBoltNetwork network = leadBoltNetwork; }
		if (noopBridge != null) { NoopBridge network = noopBridge; }
		if (networkEight != null) { AdNetworkEight network = networkEight; }
		if (networkNine != null) { AdNetworkNine network = networkNine; }
		if (nullNetwork != null) { NullAdNetwork network = nullNetwork; }
		if (networkTen != null) { AdNetworkTen network = networkTen; }
		if (networkEleven != null) { AdNetworkEleven network = networkEleven; }
		if (networkTwelve != null) { AdNetworkTwelve network = networkTwelve; }
		if (networkThirteen != null) { AdNetworkThirteen network = networkThirteen; }
	}

	static void checkAllAgain() {
		if (networkOne != null) { AdNetworkOne network = networkOne; }
		if (networkTwo != null) { AdNetworkTwo network = networkTwo; }
		if (networkThree != null) { AdNetworkThree network = networkThree; }
		if (networkFour != null) { AdNetworkFour network = networkFour; }
		if (networkFive != null) { AdNetworkFive network = networkFive; }
		if (leadBoltNetwork != null) { LeadBoltNetwork network = leadBoltNetwork; }
		if (noopBridge != null) { NoopBridge network = noopBridge; }
		if (networkEight != null) { AdNetworkEight network = networkEight; }
		if (networkNine != null) { AdNetworkNine network = networkNine; }
		if (nullNetwork != null) { NullAdNetwork network = nullNetwork; }
		if (networkTen != null) { AdNetworkTen network = networkTen; }
		if (networkEleven != null) { AdNetworkEleven network = networkEleven; }
		if (networkTwelve != null) { AdNetworkTwelve network = networkTwelve; }
		if (networkThirteen != null) { AdNetworkThirteen network = networkThirteen; }
	}

	static void releaseAll() {
	}

	/**
	 * Counts the networks that can currently be picked; it must match the checks in pickNetwork
	 * and onActionView.
	 */
	private static int getNetworkCount() {
		int count = 0;

		// AdMob counts only while no cutoff reset is pending.
		if(!cutOffPending) count++;

		// leadBoltEnabled is a compile-time false, so LeadBolt never adds to the count.
		if(leadBoltEnabled) count++;
		return count;
	}

	/**
	 * Creates the AdMob network on first use and returns the same instance on later calls.
	 */
	private static AdNetwork getAdMobNetwork() {
		if(networkOne == null) networkOne = new AdNetworkOne();
		return networkOne;
	}

	/**
	 * Same lazy creation as getAdMobNetwork, for LeadBolt.
	 */
	private static AdNetwork getLeadBoltNetwork() {
		if(leadBoltNetwork == null) {
			leadBoltNetwork = new LeadBoltNetwork();
		}
		return leadBoltNetwork;
	}

	/**
	 * Resets the fallback position so the next onActionView scan starts again from index 1.
	 */
	@Override
	public final void onAction() {
		String m = "resetting mCurrentFallbackIndex from " + currentFallbackIndex + " to 0";
		currentFallbackIndex = 0;
	}

	/**
	 * Replaces the given ad view with the next fallback network's layout; a null view does
	 * nothing, not even advancing the index.
	 */
	@Override
	public final void onActionView(Activity activity, View view) {
		if(view != null) {
			String m = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + currentFallbackIndex;
			m = "getNextFallbackNetwork starting from: " + (currentFallbackIndex + 1);
			AdNetwork network = null;
			// The index advances before the scan and even when nothing is found, and a match does
			// not move it to the matched index. Example: after pickNetwork sets 0, the first call
			// scans 1..9 and picks AdMob at 1; the second scans 2..9, finds nothing with LeadBolt
			// disabled, and shows no banner.
			currentFallbackIndex++;
			// An index above maxFallbackIndex (9) skips the loop entirely and leaves network null.
			for(int index = currentFallbackIndex; index <= maxFallbackIndex; index++) {
				// Fallback slots are fixed: slot 1 is AdMob and slot 4 is LeadBolt, each only
				// while that network is enabled; the first match ends the scan.
				if(!cutOffPending && (index == 1)) {
					network = getAdMobNetwork();
					m = "chose AdMob, index: " + index;
					break;
				}
				if(leadBoltEnabled && (index == 4)) {
					network = getLeadBoltNetwork();
					m = "chose LeadBolt, index: " + index;
					break;
				}
			}

			// Same setup pickNetwork applies to its choice: this manager becomes the
			// fallbackListener and failed is cleared.
			if(network != null) {
				network.fallbackListener = this;
				network.failed = false;
			}

			if(network != null) {
				// The given view is swapped via ViewUtils.replaceViewWithLayout using the
				// network's layout id; showBanner runs only when that returns a view.
				View splashView = ViewUtils.replaceViewWithLayout(view, network.getLayoutId());
				if(splashView != null) {
					network.showBanner(activity, splashView);
				}
			}
		}
	}

	/**
	 * Returns the network for the next banner, or null when none qualifies, for example while
	 * cutOffPending, because LeadBolt is disabled. Shares are evened out and cutoffs built before
	 * the draw is compared.
	 */
	public final AdNetwork pickNetwork() {
		AdNetwork network = null;
		if(percentagesEnabled) {
			//figure out values to define cutoff percentages within a range between 0 and 99 for use with 'Random.nextInt'.
			int min = 0;
			int max = 100;
			// max - min is 100, so rand lies in 0..99.
			int rand = new Random().nextInt(max - min);

			int count = getNetworkCount();
			int totalPercent = 0;

			// Unset shares of -1 keep this total away from 100, which triggers the even split
			// below on the first call.
			if(!cutOffPending) totalPercent += adMobPercentage;
			if(leadBoltEnabled) totalPercent += leadBoltPercentage;

			// spread the shares evenly when they do not add up to 100
			if(totalPercent != 100) {
				// The count > 0 guard avoids dividing by zero when no network is enabled.
				if(count > 0) {
					// With AdMob alone, count is 1, the remainder is 0 and the normal share is
					// 100, so AdMob gets 100; with LeadBolt also enabled, each gets 50.
					int remainderPercentage = (max - min) % count;
					int normalPercentage;
					if(count != 1) normalPercentage = (max - min) / count;
					else normalPercentage = 100;
					
					// The first enabled network absorbs the remainder so the shares still total
					// 100; zeroing the remainder afterwards keeps later networks at the plain
					// share.
					if(!cutOffPending) {
						adMobPercentage = normalPercentage + remainderPercentage;
						remainderPercentage = 0; //first time remainder added up
					}

					if(leadBoltEnabled) leadBoltPercentage = normalPercentage + remainderPercentage;
				}
			}

			//create cutoffs
			if(!percentagesInitialized) {
				// Cutoffs accumulate, so each network owns the range from the previous cutoff up
				// to its own. Example: with 50/50 shares, adMobCutOff is 50 and leadBoltCutOff is
				// 100, giving AdMob 0..49 and LeadBolt 50..99.
				int cutoff = 0;
				if(!cutOffPending) {
					adMobCutOff = cutoff + adMobPercentage;
					cutoff += adMobCutOff;
				}

				if(leadBoltEnabled) {
					leadBoltCutOff = cutoff + leadBoltPercentage;
					cutoff += leadBoltPercentage;
				}

				String m = "initAdPercentages mAdMobPercentage: " + adMobPercentage;
				m = "initAdPercentages mMillennialMediaPercentage: " + millennialPercentage;
				m = "initAdPercentages mMobPartnerPercentage: " + mobPartnerPercentage;
				m = "initAdPercentages mAdZerkPercentage: " + adZerkPercentage;
				m = "initAdPercentages mJavascriptAdPercentage: " + javascriptPercentage;
				m = "initAdPercentages mLeadBoltPercentage: " + leadBoltPercentage;
				m = "initAdPercentages mAdIQuityPercentage: " + adIQuityPercentage;
				m = "initAdPercentages mAmazonPercentage: " + amazonPercentage;
				m = "initAdPercentages mSamsungAdHubPercentage: " + samsungAdHubPercentage;
				m = "initAdPercentages mAppLovinPercentage: " + appLovinPercentage;
				m = "initAdPercentages mStartAppPercentage: " + startAppPercentage;
				m = "initAdPercentages mAirpushPercentage: " + airpushPercentage;
				m = "initAdPercentages mAirpush360Percentage: " + airpush360Percentage;
				m = "initAdPercentages mStaticAdPercentage: " + staticAdPercentage;

				m = "initAdPercentages mAdMobCutOff: " + adMobCutOff;
				m = "initAdPercentages mMillennialMediaCutOff: " + millennialCutOff;
				m = "initAdPercentages mMobPartnerCutOff: " + mobPartnerCutOff;
				m = "initAdPercentages mAdZerkCutOff: " + adZerkCutOff;
				m = "initAdPercentages mJavascriptAdCutOff: " + javascriptCutOff;
				m = "initAdPercentages mLeadBoltCutOff: " + leadBoltCutOff;
				m = "initAdPercentages mAdIQuityCutOff: " + adIQuityCutOff;
				m = "initAdPercentages mAmazonCutOff: " + amazonCutOff;
				m = "initAdPercentages mSamsungAdHubCutOff: " + samsungCutOff;
				m = "initAdPercentages mAppLovinCutOff: " + appLovinCutOff;
				m = "initAdPercentages mStartAppCutOff: " + startAppCutOff;
				m = "initAdPercentages mAirpushCutOff: " + airpushCutOff;
				m = "initAdPercentages mAirpush360CutOff: " + airpush360CutOff;
				m = "initAdPercentages mStaticAdCutOff: " + staticCutOff;
			}

			//then calculate
			if(!cutOffPending && (rand < adMobCutOff)) {
				// The else-if keeps the first range that contains rand. With AdMob at 100 its
				// cutoff is 100, so every draw from 0 to 99, such as 37, picks AdMob.
				network = getAdMobNetwork();
			} else if(leadBoltEnabled && (rand < leadBoltCutOff)) {
				network = getLeadBoltNetwork();
			}

			if(network != null) {
				network.fallbackListener = this;
				network.failed = false;
				// Resetting to 0 makes a later onActionView begin its fallback scan at index 1.
				currentFallbackIndex = 0;
			}
		}

		return network;
	}
}
