/*
 * Holds one static slot per ad network and forwards the host activity's create, resume and destroy
 * events to every filled slot, in the same fixed order each time. As a ViewActionHandler it also
 * keeps a shared fallback index. onAction sets the index back to 0, and each onActionView advances
 * it and scans for a network. If a network is chosen, its fallbackListener is pointed back at this
 * manager, the anchor view is swapped for the network's layout, and a banner is shown there. All
 * of this state is static, so every instance and every activity share it.
 */
package com.mivorio.dev315366.app311032;

import android.app.Activity;
import android.util.Log;
import android.view.View;

public final class AdManager2 implements ViewActionHandler {

	/**
	 * Compile-time switch read by the network choice in onActionView and by kMaxFallbackIndex.
	 */
	private static final boolean testMode = false;
	/**
	 * Guards every Log.d call in this class; while it is false, no log line is written.
	 */
	private static final boolean loggingEnabled = false;

	/**
	 * Each network slot starts null, and the lifecycle methods skip null slots. A network gets
	 * callbacks only after something assigns it; onActionView fills the LeadBolt slot on demand.
	 */
	private static AdNetworkOne sNetworkOne = null;
	/**
	 * Per-network test values. All start at -1 except sLeadBoltNetworkTest, which starts at 0.
	 */
	private static int sNetworkOneTest = -1;
	// Network 2
	private static AdNetworkTwo sNetworkTwo = null;
	private static int sNetworkTwoTest = -1;
	private static AdNetworkThree sNetworkThree = null;
	private static int sNetworkThreeTest = -1;
	private static AdNetworkFour sNetworkFour = null;
	private static int sNetworkFourTest = -1;
	private static AdNetworkFive sNetworkFive = null;
	private static int sNetworkFiveTest = -1;
	// Leadbolt Network
	private static LeadBoltNetwork sLeadBoltNetwork = null;
	private static int sLeadBoltNetworkTest = 0;
	private static NoopBridge sNetworkSeven = null;
	private static int sNetworkSevenTest = -1;
	private static AdNetworkEight sNetworkEight = null;
	private static int sNetworkEightTest = -1;
	private static AdNetworkNine sNetworkNine = null;
	private static int sNetworkNineTest = -1;
	// Network Null
	private static NullAdNetwork sNullAdNetwork = null;
	private static int sNullAdNetworkTest = -1;
	private static AdNetworkTen sNetworkTen = null;
	private static int sNetworkTenTest = -1;
    private static AdNetworkEleven sNetworkEleven = null;
	private static int sNetworkElevenTest = -1;
    private static AdNetworkTwelve sNetworkTwelve = null;
    private static int sNetworkTwelveTest = -1;
    private static AdNetworkThirteen sNetworkThirteen = null;
    private static int sNetworkThirteenTest = -1;

    /**
     * Per-network index slots, each starting at -1.
     */
    private static int sNetworkOneIndex = -1;
    private static int sNetworkTwoIndex = -1;
    private static int sNetworkThreeIndex = -1;
    private static int sNetworkFourIndex = -1;
    private static int sNetworkFiveIndex = -1;
    private static int sLeadBoltNetworkIndex = -1;
    private static int sNetworkSevenIndex = -1;
    private static int sNetworkEightIndex = -1;
    private static int sNetworkNineIndex = -1;
    private static int sNullAdNetworkIndex = -1;
    private static int sNetworkTenIndex = -1;
    private static int sNetworkElevenIndex = -1;
    private static int sNetworkTwelveIndex = -1;
    private static int sNetworkThirteenIndex = -1;

    /**
     * Shared position in the fallback sequence. onAction resets it to 0, and each onActionView
     * call with a non-null anchor raises it by one before scanning.
     */
    private static int sCurrentFallbackIndex = 0;
    private static boolean fallbackStarted = false;
    /**
     * Math.max yields 9 whether testMode contributes 1 or 0, so the scan's last index is 9.
     */
    private static final int kMaxFallbackIndex = Math.max(testMode ? 1 : 0, 9);

	/**
	 * Calls onCreate on each non-null network, sNetworkOne through sNetworkThirteen, with the same
	 * activity. The order matches notifyResume and notifyDestroy.
	 */
	static void notifyCreate(Activity activity) {
		if ( sNetworkOne != null ) {
			sNetworkOne.onCreate(activity);
		}

		if ( sNetworkTwo != null ) {
			sNetworkTwo.onCreate(activity);
		}

		if ( sNetworkThree != null ) {
			sNetworkThree.onCreate(activity);
		}

		if ( sNetworkFour != null ) {
			sNetworkFour.onCreate(activity);
		}

		if ( sNetworkFive != null ) {
			sNetworkFive.onCreate(activity);
		}

		if ( sLeadBoltNetwork != null ) {
			sLeadBoltNetwork.onCreate(activity);
		}

		if ( sNetworkSeven != null ) {
			sNetworkSeven.onCreate(activity);
		}

		if ( sNetworkEight != null ) {
			sNetworkEight.onCreate(activity);
		}

		if ( sNetworkNine != null ) {
			sNetworkNine.onCreate(activity);
		}

		if ( sNullAdNetwork != null ) {
			sNullAdNetwork.onCreate(activity);
		}

		if ( sNetworkTen != null ) {
			sNetworkTen.onCreate(activity);
		}

		if ( sNetworkEleven != null ) {
			sNetworkEleven.onCreate(activity);
		}

		if ( sNetworkTwelve != null ) {
			sNetworkTwelve.onCreate(activity);
		}

		if ( sNetworkThirteen != null ) {
			sNetworkThirteen.onCreate(activity);
		}
	}

	/**
	 * Reads each non-null network slot into a local variable. No network method is called and no
	 * field is written.
	 */
	static void peekNetworks() {
		if ( sNetworkOne != null ) {
			AdNetworkOne network = sNetworkOne;
		}

		if ( sNetworkTwo != null ) {
			AdNetworkTwo network = sNetworkTwo;
		}

		if ( sNetworkThree != null ) {
			AdNetworkThree network = sNetworkThree;
		}

		if ( sNetworkFour != null ) {
			AdNetworkFour network = sNetworkFour;
		}

		if ( sNetworkFive != null ) {
			AdNetworkFive network = sNetworkFive;
		}

		if ( sLeadBoltNetwork != null ) {
			LeadBoltNetwork network = sLeadBoltNetwork;
		}

		if ( sNetworkSeven != null ) {
			NoopBridge network = sNetworkSeven;
		}

		if ( sNetworkEight != null ) {
			AdNetworkEight network = sNetworkEight;
		}

		if ( sNetworkNine != null ) {
			AdNetworkNine network = sNetworkNine;
		}

		if ( sNullAdNetwork != null ) {
			NullAdNetwork network = sNullAdNetwork;
		}

		if ( sNetworkTen != null ) {
			AdNetworkTen network = sNetworkTen;
		}

		if ( sNetworkEleven != null ) {
			AdNetworkEleven network = sNetworkEleven;
		}

		if ( sNetworkTwelve != null ) {
			AdNetworkTwelve network = sNetworkTwelve;
		}

		if ( sNetworkThirteen != null ) {
			AdNetworkThirteen network = sNetworkThirteen;
		}
	}

	/**
	 * Forwards onResume in the same fixed order as notifyCreate, skipping empty slots.
	 */
	static void notifyResume(Activity activity) {
		if ( sNetworkOne != null ) {
			sNetworkOne.onResume(activity);
		}

		if ( sNetworkTwo != null ) {
			sNetworkTwo.onResume(activity);
		}

		if ( sNetworkThree != null ) {
			sNetworkThree.onResume(activity);
		}

		if ( sNetworkFour != null ) {
			sNetworkFour.onResume(activity);
		}

		if ( sNetworkFive != null ) {
			sNetworkFive.onResume(activity);
		}

		if ( sLeadBoltNetwork != null ) {
			sLeadBoltNetwork.onResume(activity);
		}

		if ( sNetworkSeven != null ) {
			sNetworkSeven.onResume(activity);
		}

		if ( sNetworkEight != null ) {
			sNetworkEight.onResume(activity);
		}

		if ( sNetworkNine != null ) {
			sNetworkNine.onResume(activity);
		}

		if ( sNullAdNetwork != null ) {
			sNullAdNetwork.onResume(activity);
		}

		if ( sNetworkTen != null ) {
			sNetworkTen.onResume(activity);
		}

		if ( sNetworkEleven != null ) {
			sNetworkEleven.onResume(activity);
		}

		if ( sNetworkTwelve != null ) {
			sNetworkTwelve.onResume(activity);
		}

		if ( sNetworkThirteen != null ) {
			sNetworkThirteen.onResume(activity);
		}
	}

	/**
	 * Performs the same reads as peekNetworks: each non-null slot is read into a local and nothing
	 * else happens.
	 */
	static void peekNetworksAgain() {
		if ( sNetworkOne != null ) {
			AdNetworkOne network = sNetworkOne;
		}

		if ( sNetworkTwo != null ) {
			AdNetworkTwo network = sNetworkTwo;
		}

		if ( sNetworkThree != null ) {
			AdNetworkThree network = sNetworkThree;
		}

		if ( sNetworkFour != null ) {
			AdNetworkFour network = sNetworkFour;
		}

		if ( sNetworkFive != null ) {
			AdNetworkFive network = sNetworkFive;
		}

		if ( sLeadBoltNetwork != null ) {
			LeadBoltNetwork network = sLeadBoltNetwork;
		}

		if ( sNetworkSeven != null ) {
			NoopBridge network = sNetworkSeven;
		}

		if ( sNetworkEight != null ) {
			AdNetworkEight network = sNetworkEight;
		}

		if ( sNetworkNine != null ) {
			AdNetworkNine network = sNetworkNine;
		}

		if ( sNullAdNetwork != null ) {
			NullAdNetwork network = sNullAdNetwork;
		}

		if ( sNetworkTen != null ) {
			AdNetworkTen network = sNetworkTen;
		}

		if ( sNetworkEleven != null ) {
			AdNetworkEleven network = sNetworkEleven;
		}

		if ( sNetworkTwelve != null ) {
			AdNetworkTwelve network = sNetworkTwelve;
		}

		if ( sNetworkThirteen != null ) {
			AdNetworkThirteen network = sNetworkThirteen;
		}
	}

	/**
	 * Forwards onDestroy to each filled slot. The slots are not cleared afterwards, so the same
	 * network objects receive later callbacks from other activities.
	 */
	static void notifyDestroy(Activity activity) {
		if ( sNetworkOne != null ) {
			sNetworkOne.onDestroy(activity);
		}

		if ( sNetworkTwo != null ) {
			sNetworkTwo.onDestroy(activity);
		}

		if ( sNetworkThree != null ) {
			sNetworkThree.onDestroy(activity);
		}

		if ( sNetworkFour != null ) {
			sNetworkFour.onDestroy(activity);
		}

		if ( sNetworkFive != null ) {
			sNetworkFive.onDestroy(activity);
		}

		if ( sLeadBoltNetwork != null ) {
			sLeadBoltNetwork.onDestroy(activity);
		}

		if ( sNetworkSeven != null ) {
			sNetworkSeven.onDestroy(activity);
		}

		if ( sNetworkEight != null ) {
			sNetworkEight.onDestroy(activity);
		}

		if ( sNetworkNine != null ) {
			sNetworkNine.onDestroy(activity);
		}

		if ( sNullAdNetwork != null ) {
			sNullAdNetwork.onDestroy(activity);
		}

		if ( sNetworkTen != null ) {
			sNetworkTen.onDestroy(activity);
		}

		if ( sNetworkEleven != null ) {
			sNetworkEleven.onDestroy(activity);
		}

		if ( sNetworkTwelve != null ) {
			sNetworkTwelve.onDestroy(activity);
		}

		if ( sNetworkThirteen != null ) {
			sNetworkThirteen.onDestroy(activity);
		}
	}

    static void clearState() {

    }

    /**
     * Resets the scan so that the next onActionView starts from index 1 again.
     */
    @Override
    public void onAction() {
        if ( loggingEnabled ) {
            Log.d("AdManager", "resetting mCurrentFallbackIndex from " + sCurrentFallbackIndex + " to 0");
        }
        sCurrentFallbackIndex = 0;
    }

    /**
     * Advances the fallback index and lets the chosen ad network fill the anchor view.
     */
    @Override
    public void onActionView(Activity activity, View anchorView) {
        // With no anchor there is nothing to replace, and returning here leaves the shared index
        // unchanged.
        if ( anchorView == null ) {
            return;
        }

        if ( loggingEnabled ) {
            Log.d("AdManager", "getNextFallbackNetwork - mCurrentFallbackIndex is: " + sCurrentFallbackIndex);
        }
        AdNetwork adNetwork = null;

        if ( loggingEnabled ) {
            Log.d("AdManager", "getNextFallbackNetwork starting from: " + (sCurrentFallbackIndex+1));
        }

        // The pre-increment moves the shared index forward on every call, even when no network is
        // picked. After a reset to 0, the first call scans i = 1 through 9 and the next scans 2
        // through 9. Once the index passes 9, the loop body does not run.
        for ( int i = ++sCurrentFallbackIndex; i <= kMaxFallbackIndex; i++ ) {
	        // Only test mode picks a network here, and it always uses LeadBolt.
	        if ( testMode && i == -1 ) {
		        // The LeadBolt network is created lazily and then kept in its static slot for
		        // later calls and for lifecycle forwarding.
		        if ( sLeadBoltNetwork == null ) {
			        sLeadBoltNetwork = new LeadBoltNetwork();
		        }
		        adNetwork = sLeadBoltNetwork;
		        if ( loggingEnabled ) {
			        Log.d("AdManager","chose LeadBolt, index: " + i);
		        }
		        // Stops the scan at the first chosen network.
		        break;
	        }
        }

        // Links the chosen network back to this manager and sets its failed flag to false before
        // the new banner attempt.
        if ( adNetwork != null ) {
	        adNetwork.fallbackListener = this;
	        adNetwork.failed = false;
        }

        if ( adNetwork != null ) {
	        // A top-level layout is replaced with a new inner layout depending on what the Ad Network
	        // needs.
	        View newView = ViewUtils.replaceViewWithLayout(anchorView, adNetwork.getLayoutId());
	        // If the view could not be replaced, or shouldn't be replaced, this will
	        // be null.
	        if ( newView != null ) {
		        // The banner is shown in the newly inflated view, not in the original anchor.
		        adNetwork.showBanner(activity, newView);
	        }
        }
    }
}
