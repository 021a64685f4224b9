/*
 * Checks the Vungle handler: start-up with GDPR and CCPA consent, showing and re-caching ads, and
 * the retry series after failed loads. Shadowed engine callbacks fill one list, with "init" for a
 * completed start and a Boolean reward flag for each finished or failed ad. Vungle.noFill decides
 * whether loads fill, and Vungle's static consent fields are read to check what the handler sent.
 * reset runs before and after each test, so the switch and the list start and end clean.
 */
package com.ralsaro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.vungle.warren.Vungle;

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

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VungleHandlerTest.ShadowNatives.class)
public class VungleHandlerTest {

    /** Records what reached the engine. */
    @Implements(VungleHandler.class)
    public static class ShadowNatives {
        static final List<Object> calls = new ArrayList<>();

        @Implementation
        protected static void initializeDone() {
            calls.add("init");
        }

        @Implementation
        protected static void AdFinished(boolean rewarded) {
            calls.add(rewarded);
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
        Vungle.noFill = false;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private VungleHandler start(String appId) {
        return new VungleHandler(activity, appId, "INTER-1", "REWARDED-1", false);
    }

    @Test
    public void initCachesBothKindsAndSendsConsent_failedInitReportsNothing() {
        // With an empty app id, start-up fails and the engine hears nothing.
        start("");
        idle(0);
        assertEquals(List.of(), ShadowNatives.calls);
        VungleHandler handler = start("app-1");
        idle(0);
        assertEquals(List.of("init"), ShadowNatives.calls);
        assertTrue(handler.isInterstitialAvailable());
        assertTrue(handler.isRewardedVideoAvailable());
        // Without consent, GDPR and CCPA are both opted out with consent message version "1.0.0";
        // updateConsentStatus(true) opts both in.
        assertEquals(List.of(Vungle.Consent.OPTED_OUT, Vungle.Consent.OPTED_OUT, "1.0.0"),
                List.of(Vungle.consent, Vungle.ccpaStatus, Vungle.consentMessageVersion));
        handler.updateConsentStatus(true);
        assertEquals(List.of(Vungle.Consent.OPTED_IN, Vungle.Consent.OPTED_IN),
                List.of(Vungle.consent, Vungle.ccpaStatus));
    }

    @Test
    public void interstitialEndsUnawardedAndIsRecached_rewardedAwardsOnlyWhenWatched() {
        VungleHandler handler = start("app-1");
        idle(0);
        ShadowNatives.calls.clear();
        handler.showInterstitial();
        // Both the finished interstitial and the failed rewarded show report false.
        handler.showRewardedVideo(); // fails: the interstitial is playing
        idle(0);
        assertEquals(List.of(false, false), ShadowNatives.calls);
        handler.showRewardedVideo();
        idle(0);
        // Each played ad is re-cached, so a second interstitial shows and again reports false.
        handler.showInterstitial(); // the next interstitial was cached
        idle(0);
        assertEquals(List.of(false, false, true, false), ShadowNatives.calls);

        // The shown ads are used up and no reload fills, so both availability checks are false.
        Vungle.noFill = true; // played ads are used up, and their next loads fail
        handler.showInterstitial();
        idle(0);
        handler.showRewardedVideo();
        idle(0);
        assertFalse(handler.isInterstitialAvailable());
        assertFalse(handler.isRewardedVideoAvailable());
    }

    @Test
    public void failedLoadRetriesEvery3sFiveTimesThenAvailabilityCheckStartsAgain() {
        Vungle.noFill = true;
        VungleHandler handler = start("app-1");
        idle(0);
        // Try 1 runs at 0 s and tries 2 to 5 at 3, 6, 9 and 12 s. With fill restored, the step to
        // 15 s brings no sixth try.
        for (int i = 0; i < 4; i++) idle(3000); // tries 1-5 of both kinds fail
        Vungle.noFill = false;
        idle(3000); // a sixth try would fill
        Vungle.noFill = true;
        // A check that finds no ad starts a new series. Its tries 1 to 4 fail at 0, 3, 6 and 9 s,
        // and try 5 at 12 s fills.
        assertFalse(handler.isInterstitialAvailable()); // each check starts a new series
        assertFalse(handler.isRewardedVideoAvailable());
        idle(0);
        for (int i = 0; i < 3; i++) idle(3000); // tries 1-4 fail
        Vungle.noFill = false;
        idle(3000); // the fifth fills
        assertTrue(handler.isInterstitialAvailable());
        assertTrue(handler.isRewardedVideoAvailable());
    }
}
