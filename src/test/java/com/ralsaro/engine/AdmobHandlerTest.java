/*
 * Drives the AdMob handler inside an EngineActivity: start-up, caching and showing of interstitial
 * and rewarded ads, the retry series after failed loads, consent storage and banner placement. A
 * shadow replaces the handler's engine callbacks and appends each call to one shared list, which
 * every test compares with the calls it expects. MobileAds.noFill, a static switch reset in setUp,
 * decides whether loads fill. The main looper is advanced by hand, so timed retries run only when
 * a test idles.
 */
package com.ralsaro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdmobHandlerTest.ShadowAdmobHandler.class)
public class AdmobHandlerTest {

    /** Records what reached the engine. */
    @Implements(AdmobHandler.class)
    public static class ShadowAdmobHandler {
        /**
         * Static, so it outlives each handler; setUp clears it before every test.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void initializeDone() {
            calls.add("initializeDone");
        }

        @Implementation
        protected static void AdFinished(boolean isAwarded) {
            calls.add("AdFinished " + isAwarded);
        }
    }

    private EngineActivity activity;
    private AdmobHandler handler;

    @Before
    public void setUp() {
        ShadowAdmobHandler.calls.clear();
        // Reset before each test so that a test ending in no-fill leaves no failing loads for the
        // next.
        MobileAds.noFill = false;
        activity = Robolectric.buildActivity(EngineActivity.class).setup().get();
        // Stored on the activity too, so the activity and the test share this one handler.
        handler = new AdmobHandler(activity, activity, "interstitial-unit", "rewarded-unit", "banner-unit", false);
        activity.mAdmobHandler = handler;
    }

    /**
     * Runs each main-looper task that falls due within ms of simulated time; idle(0) runs only
     * tasks already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private boolean bothAvailable() {
        // Non-short-circuit & so both checks always run; each check can start a new load series,
        // and && would skip the rewarded check whenever the interstitial one is false.
        return handler.isInterstitialAvailable() & handler.isRewardedVideoAvailable();
    }

    @Test
    public void initCachesBothKinds_shownInterstitialEndsUnawardedAndNextIsCached() {
        // Initialisation completes on the looper, so nothing is reported until this first idle.
        idle(0);
        assertEquals(Arrays.asList("initializeDone"), ShadowAdmobHandler.calls);
        assertTrue(handler.isInterstitialAvailable());
        assertTrue(handler.isRewardedVideoAvailable());

        handler.showInterstitial();
        // The interstitial closes without a reward, and the next one is loaded at once.
        idle(0);
        assertEquals(Arrays.asList("initializeDone", "AdFinished false"), ShadowAdmobHandler.calls);
        assertTrue(handler.isInterstitialAvailable());
    }

    @Test
    public void rewardedVideoWatchedToItsEndIsAwarded_failedShowIsNot() {
        idle(0);
        handler.showRewardedVideo();
        idle(0);
        assertEquals("AdFinished true", ShadowAdmobHandler.calls.get(1));
        assertTrue(handler.isRewardedVideoAvailable());

        // With the activity finishing, the show fails and the engine hears AdFinished false, so
        // the award count stays at one.
        activity.finish();
        handler.showRewardedVideo();
        idle(0);
        assertEquals(Arrays.asList("initializeDone", "AdFinished true", "AdFinished false"), ShadowAdmobHandler.calls);
    }

    @Test
    public void failedLoadsRetryEvery3sUpToFiveTries_thenAnAvailabilityCheckStartsANewSeries() {
        MobileAds.noFill = true;
        idle(0);        // try 1 of each kind fails
        // Timeline: try 1 at 0 s, then tries 2 to 5 at 3, 6, 9 and 12 s. Fill is turned back on,
        // yet idling on to 15 s brings no sixth try.
        idle(12000);    // tries 2..5 fail at 3, 6, 9 and 12 s; the series ends
        MobileAds.noFill = false;
        idle(3000);     // no sixth try
        // Each false check starts a new series, whose first try runs on the next idle.
        assertFalse(handler.isInterstitialAvailable());
        assertFalse(handler.isRewardedVideoAvailable());
        idle(0);        // the checks started new series, which fill
        assertTrue(bothAvailable());

        MobileAds.noFill = true;
        handler.showInterstitial();
        handler.showRewardedVideo();
        // The shown ads are used up and their reloads fail, which starts a fresh series at try 1.
        idle(0);        // the next loads fail: try 1
        idle(9000);     // tries 2..4 fail
        MobileAds.noFill = false;
        // Try 5, 12 s after try 1, is the last of the series and fills.
        idle(3000);     // try 5 fills
        assertTrue(bothAvailable());
    }

    @Test
    public void consentIsStoredInTheActivityPreferences_restrictedOnlyWithout() {
        idle(0);
        SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
        assertEquals(1, prefs.getInt("gad_rdp", 0));
        assertTrue(prefs.contains("IABUSPrivacy_String"));

        // A handler built with the last argument true removes both keys; it writes to the same
        // preference file because it uses the same activity.
        new AdmobHandler(activity, activity, "", "", "", true);
        idle(0);
        assertFalse(prefs.contains("gad_rdp"));
        assertFalse(prefs.contains("IABUSPrivacy_String"));
    }

    @Test
    public void bannerShowsAtAGridPositionAndHides() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        new AdmobHandler(activity, activity, "", "", "", false).showBanner(0);
        // With an empty banner id, showBanner adds nothing, and only the content view remains.
        assertEquals(1, content.getChildCount());   // no banner id, no banner

        idle(0);
        // cacheBanner called before any showBanner must not fail.
        handler.cacheBanner();   // the engine may ask before any banner is shown
        // Grid position 5 puts the banner at the right edge, centred vertically, with no left
        // margin.
        handler.showBanner(5);
        AdView banner = (AdView) content.getChildAt(1);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(Gravity.CENTER_VERTICAL | Gravity.RIGHT, lp.gravity);
        assertEquals(0, lp.leftMargin);

        handler.hideBanner();
        assertEquals(View.GONE, banner.getVisibility());

        // -1 selects a custom placement: top-left gravity with margins of 33% and 10% of the
        // screen width, so a 1080-pixel-wide screen gives 356 and 108. The same view is reused, so
        // the child count stays 2 and the banner is visible again.
        handler.showBanner(-1);
        assertEquals(2, content.getChildCount());
        lp = (FrameLayout.LayoutParams) banner.getLayoutParams();
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        assertEquals(Gravity.LEFT | Gravity.TOP, lp.gravity);
        assertEquals(width * 33 / 100, lp.leftMargin);
        assertEquals(width * 10 / 100, lp.topMargin);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
