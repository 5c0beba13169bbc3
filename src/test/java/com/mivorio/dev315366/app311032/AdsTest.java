package com.mivorio.dev315366.app311032;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.n;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void failedBannerFallsBackToTheNextNetworkInPlaceOfItsView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout screen = new LinearLayout(activity);
        View placeholder = new View(activity);
        placeholder.setId(R.id.ad_placeholder);
        screen.addView(placeholder);
        activity.setContentView(screen);
        // Hits from earlier tests are cleared, so the counts below cover this test only.
        n.a().b().hits.clear();

        // The banner takes the placeholder's place as the screen's first child.
        LifecycleTracker.onCreate(activity);
        View first = screen.getChildAt(0);
        assertEquals(R.id.ad_network_one_banner, first.getId());
        assertTrue(((ViewGroup) first).getChildAt(0) instanceof AdView);

        // Running the queued main-thread work lets the ad loads fail.
        shadowOf(Looper.getMainLooper()).idle();

        // AdMob failed twice: once picked by weight, once as slot 1 of the fallback; then the walk ends.
        assertEquals(1, screen.getChildCount());
        View second = screen.getChildAt(0);
        assertNotSame(first, second);
        // The first banner was detached rather than hidden, so the screen still has a single
        // child.
        assertNull(first.getParent());
        assertEquals(R.id.ad_network_one_banner, second.getId());
        assertEquals(2, n.a().b().hits.size());
        assertEquals("event:AdMob/Failed (Nothing Received)/null/null", n.a().b().hits.get(1));
    }

    @Test
    public void launchWithoutALoadedInterstitialRunsAtOnceAndTheFailedLoadIsRetried() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Hits from earlier tests are cleared, so the first hit below comes from this launch.
        n.a().b().hits.clear();
        Intent first = new Intent(activity, PreferencesActivity.class);

        // With no interstitial loaded, the activity starts at once instead of waiting for an ad.
        ActivityLauncher.launchWithAd(activity, first);
        assertSame(first, shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        // The load started by this launch fails and is recorded as the first hit.
        assertEquals("event:Interstitial/Failed/null/null", n.a().b().hits.get(0));

        // The failed ad was dropped: the next launch runs at once and loads a new one.
        Intent second = new Intent(activity, StationListActivity.class);
        ActivityLauncher.launchWithAd(activity, second);
        assertSame(second, shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        // Two failures in all: the second launch also tried a fresh load.
        assertEquals(2, n.a().b().hits.size());
    }
}
