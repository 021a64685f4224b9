/*
 * Checks the Unity Ads handler: start-up with consent metadata, showing and re-caching ads, and
 * the retry series after failed loads. Shadowed engine callbacks fill one list, with "init" for a
 * completed start and a Boolean award flag for each finished or failed ad. UnityAds.noFill decides
 * whether loads fill. reset runs before and after each test, so the static switch and the list
 * start and end clean.
 */
package com.ralsaro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

import org.junit.After;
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
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UnityAdsHandlerTest.ShadowNatives.class)
public class UnityAdsHandlerTest {

    /** Records what reached the engine. */
    @Implements(UnityAdsHandler.class)
    public static class ShadowNatives {
        static final List<Object> calls = new ArrayList<>();

        @Implementation
        protected static void initializeDone() {
            calls.add("init");
        }

        @Implementation
        protected static void AdFinished(boolean award) {
            calls.add(award);
        }
    }

    /**
     * A plain Activity, not the engine one, hosts the handler.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    @After
    public void reset() {
        ShadowNatives.calls.clear();
        UnityAds.noFill = false;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private UnityAdsHandler start(String gameId) {
        return new UnityAdsHandler(activity, gameId, "inter", "rewarded", "", false);
    }

    @Test
    public void initCachesBothKindsAndSendsConsent_failedInitReportsNothing() {
        // With this game id, start-up fails and the engine hears nothing, not even a failed-ad
        // report.
        start("not-a-number");
        idle(0);
        assertEquals(List.of(), ShadowNatives.calls);
        UnityAdsHandler handler = start("1234567");
        idle(0);
        assertEquals(List.of("init"), ShadowNatives.calls);
        assertTrue(handler.isInterstitialAvailable());
        assertTrue(handler.isRewardedVideoAvailable());
        // Without consent, the metadata marks the user non-behavioural and both consent flags
        // false; updateConsentStatus(true) flips all three.
        assertEquals(Map.of("user.nonbehavioral", true, "gdpr.consent", false, "privacy.consent", false), MetaData.committed);
        handler.updateConsentStatus(true);
        assertEquals(Map.of("user.nonbehavioral", false, "gdpr.consent", true, "privacy.consent", true), MetaData.committed);
    }

    @Test
    public void interstitialEndsUnawardedAndIsRecached_rewardedAwardsOnlyWhenWatched() {
        UnityAdsHandler handler = start("1234567");
        idle(0);
        ShadowNatives.calls.clear();
        handler.showInterstitial();
        idle(0);
        assertEquals(List.of(false), ShadowNatives.calls);
        assertTrue(handler.isInterstitialAvailable());
        handler.showRewardedVideo();
        // The second show fails at once and reports false before the first ad finishes, which
        // gives the order false, false, true.
        handler.showRewardedVideo(); // fails: an ad is already on screen
        idle(0);
        assertEquals(List.of(false, false, true), ShadowNatives.calls);
        assertTrue(handler.isRewardedVideoAvailable());
    }

    @Test
    public void failedLoadRetriesEvery3sFiveTimesThenAvailabilityCheckStartsAgain() {
        UnityAds.noFill = true;
        UnityAdsHandler handler = start("1234567");
        idle(0);
        // Try 1 runs at 0 s and tries 2 to 5 at 3, 6, 9 and 12 s. With fill restored, the step to
        // 15 s brings no sixth try.
        for (int i = 0; i < 4; i++) idle(3000); // tries 1-5 of both kinds fail
        UnityAds.noFill = false;
        idle(3000); // a sixth try would fill
        UnityAds.noFill = true;
        // Each check that finds no ad starts a new series. Its tries 1 to 4 fail at 0, 3, 6 and 9
        // s, and try 5 at 12 s fills.
        assertFalse(handler.isInterstitialAvailable()); // each check starts a new series
        assertFalse(handler.isRewardedVideoAvailable());
        idle(0);
        for (int i = 0; i < 3; i++) idle(3000); // tries 1-4 fail
        UnityAds.noFill = false;
        idle(3000); // the fifth fills
        assertTrue(handler.isInterstitialAvailable());
        assertTrue(handler.isRewardedVideoAvailable());
    }
}
