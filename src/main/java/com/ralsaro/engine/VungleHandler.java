/*
 * Wraps the Vungle ads SDK for two placements, an interstitial and a rewarded video, and reports
 * results to native code through two static native methods. The constructor starts SDK init, and
 * its success callback tells native code, applies consent and begins caching both placements. Each
 * placement runs the same cycle: an availability check starts a load when nothing is cached or
 * loading, a failed load retries on a Handler after a delay up to a limit, a show call plays the
 * ad, and onAdEnd marks the placement used and reloads it before reporting whether a reward was
 * granted. Both placements share the single awarded flag, which only onAdRewarded sets.
 */
package com.ralsaro.engine;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

public class VungleHandler {

    public final static String TAG = "[DEBUG][Vungle]";
    
    /**
     * The has flags turn true once the SDK reports a loaded ad and are cleared in onAdEnd; the
     * loading flags stop a second load chain from starting while one runs.
     */
    private boolean hasRewardedVideo = false,
            loadingRewardedVideo = false,
            hasInterstitial = false,
            loadingInterstitial = false,
            Consent = false,
            awarded;

    /**
     * An empty id turns that placement off: its availability check returns false, and its cache
     * and show calls do nothing.
     */
    private String InterstitialId = "", RewardedVideoId = "";

    /**
     * The try counters count attempts in the current load chain; mReloadTimer is the delay in
     * milliseconds before each retry.
     */
    private int interstitialCacheTries = 0, rewardedVideoCacheTries = 0, mReloadTimer = 3000;

    /**
     * Each holds the Handler from its placement's latest failed load, so onDestroy can cancel a
     * retry that is still pending.
     */
    private Handler loadingInterstitialHandler, loadingRewardedVideoHandler;

    /**
     * Implemented in native code and called after SDK init succeeds.
     */
    public static native void initializeDone();

    /**
     * Implemented in native code; it receives whether the ad that ended granted a reward, or false
     * on a play error.
     */
    public static native void AdFinished(boolean rewarded);
    
    public VungleHandler(Context context, String app_id, String interstitial_id, String rewardedvideo_id, boolean consent) {
        InterstitialId = interstitial_id;
        RewardedVideoId = rewardedvideo_id;
        // Consent is stored so the init callback can apply it once the SDK is ready.
        Consent = consent;
     
        final InitCallback initCallback = new InitCallback() {
            @Override
            public void onSuccess() {
                // Native code is told first, and consent is sent before either load request goes
                // out.
                VungleHandler.initializeDone();
                updateConsentStatus(Consent);
                cacheInterstitial();
                cacheRewardedVideo();
            }

            @Override
            public void onError(VungleException e) {
                // An init failure is only logged, and no caching is started from here.
                Log.d(TAG, "onError [" + e.getLocalizedMessage() + "]");
            }

            @Override
            public void onAutoCacheAdAvailable(String placementId) {
            }
        };

        // The application context is passed rather than the given context, which may be
        // short-lived.
        Vungle.init(app_id, context.getApplicationContext(), initCallback);
    }
    
    /**
     * It answers from the cached flag and starts a load when neither flag is set, so polling
     * drives caching. If cacheInterstitial finds an ad already playable, this call still returns
     * false and the next call returns true.
     */
    public boolean isInterstitialAvailable() {
        if (InterstitialId.isEmpty()) {
            return false;
        } else if (hasInterstitial) {
            return true;
        } else if (!loadingInterstitial) {
            cacheInterstitial();
        }

        return false;
    }

    /**
     * Starts a load chain. If the SDK already has a playable ad, the ad is marked available and
     * the count is reset; if a chain is running, nothing happens; otherwise the count goes back to
     * zero and the first attempt starts.
     */
    public void cacheInterstitial() {
        if (InterstitialId.isEmpty()) {
            return;
        } else if (Vungle.canPlayAd(InterstitialId)) {
            Log.d(TAG, "Interstitial is cached");
            loadingInterstitial = false;
            hasInterstitial = true;
            interstitialCacheTries = 0;
        } else if (loadingInterstitial) {
            return;
        } else {
            loadingInterstitial = true;
            interstitialCacheTries = 0;
            cacheInterstitialImp();
        }
    }

    /**
     * One load attempt, which is also the retry target. A chain from zero makes at most five
     * attempts: failures at tries 1 to 4 each schedule another attempt after 3000 ms, and at the
     * fifth failure 5 < 5 is false, so about 12 s of waiting in all.
     */
    public void cacheInterstitialImp() {
        loadingInterstitial = true;
        interstitialCacheTries++;
        Log.d(TAG, "Load Interstitial");
        Vungle.loadAd(InterstitialId, new LoadAdCallback() {
            @Override
            public void onAdLoad(String id) {
                Log.d(TAG, "Interstitial is cached");
                loadingInterstitial = false;
                // The try count is not reset here; cacheInterstitial resets it when it next starts
                // a chain.
                hasInterstitial = true;
            }

            @Override
            public void onError(String id, VungleException e) {
                Log.d(TAG, "Failed to load Interstitial");
                if (interstitialCacheTries < 5) {
                    Log.d(TAG, "Try to cache Interstitial again in " + mReloadTimer + "ms. Tries: " + interstitialCacheTries);
                    // The no-argument Handler binds to the Looper of the thread running this
                    // callback.
                    loadingInterstitialHandler = new Handler();
                    loadingInterstitialHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "Try to cache Interstitial again");
                            cacheInterstitialImp();
                        }
                    }, mReloadTimer);
                } else {
                    Log.d(TAG, "loadingInterstitial is reset");
                    // With the flag cleared, the next availability check starts a fresh chain with
                    // the count reset.
                    loadingInterstitial = false;
                }
            }
        });
    }

    /**
     * hasInterstitial stays true until the ad has played, so canPlayAd is checked again right
     * before playing. awarded is cleared so a reward from an earlier ad is not reported.
     */
    public void showInterstitial() {
        // awarded is cleared here so that onAdEnd reports only this ad's reward.
        if (isInterstitialAvailable() && Vungle.canPlayAd(InterstitialId)) {
            awarded = false;
            Vungle.playAd(InterstitialId, null, vunglePlayAdCallback);
        }
    }

    /**
     * The rewarded placement follows the same cycle as the interstitial, with its own flags,
     * counter and Handler.
     */
    public boolean isRewardedVideoAvailable() {
        if (RewardedVideoId.isEmpty()) {
            return false;
        } else if (hasRewardedVideo) {
            return true;
        } else if (!loadingRewardedVideo) {
            cacheRewardedVideo();
        }

        return false;
    }

    public void cacheRewardedVideo() {
        if (RewardedVideoId.isEmpty()) {
            return;
        } else if (Vungle.canPlayAd(RewardedVideoId)) {
            Log.d(TAG, "RewardedAd is cached");
            loadingRewardedVideo = false;
            hasRewardedVideo = true;
            rewardedVideoCacheTries = 0;
        } else if (loadingRewardedVideo) {
            return;
        } else {
            loadingRewardedVideo = true;
            rewardedVideoCacheTries = 0;
            cacheRewardedVideoImp();
        }
    }

    public void cacheRewardedVideoImp() {
        loadingRewardedVideo = true;
        rewardedVideoCacheTries++;
        Log.d(TAG, "Load RewardedVideo");
        Vungle.loadAd(RewardedVideoId, new LoadAdCallback() {
            @Override
            public void onAdLoad(String id) {
                Log.d(TAG, "RewardVideo is cached");
                loadingRewardedVideo = false;
                hasRewardedVideo = true;
            }

            @Override
            public void onError(String id, VungleException e) {
                Log.d(TAG, "Loading RewardVideo is failed");
                if (rewardedVideoCacheTries < 5) {
                    Log.d(TAG, "Try to cache RewardedVideo again by " + mReloadTimer + "ms. Tries: " + rewardedVideoCacheTries);
                    loadingRewardedVideoHandler = new Handler();
                    loadingRewardedVideoHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "Try to cache RewardedVideo again");
                            cacheRewardedVideoImp();
                        }
                    }, mReloadTimer);
                } else {
                    Log.d(TAG, "loadingRewardedVideo is reset");
                    loadingRewardedVideo = false;
                }
            }
        });
    }

    public void showRewardedVideo() {
        // awarded is cleared before the ad plays, so a reward from an earlier ad is not reported
        // when this one ends.
        if (isRewardedVideoAvailable() && Vungle.canPlayAd(RewardedVideoId)) {
            awarded = false;
            Vungle.playAd(RewardedVideoId, null, vunglePlayAdCallback);
        }
    }

    /**
     * The same choice is sent as both GDPR and CCPA status.
     */
    public void updateConsentStatus(boolean personalized) {
        Log.d(TAG, "updateConsentStatus is running");
        Vungle.Consent consent;

        if (personalized){
            consent = Vungle.Consent.OPTED_IN;
        } else {
            consent = Vungle.Consent.OPTED_OUT;
        }

        Vungle.updateConsentStatus(consent, "1.0.0");
        Vungle.updateCCPAStatus(consent);
    }

    /**
     * onPause and onResume are empty; of the lifecycle calls, only onDestroy acts.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * Removes every pending retry from both Handlers, which stops further attempts; the loading
     * flags keep their values.
     */
    public void onDestroy() {
        if (loadingRewardedVideoHandler != null){
			loadingRewardedVideoHandler.removeCallbacksAndMessages(null);
			loadingRewardedVideoHandler = null;
		}

		if (loadingInterstitialHandler != null){
			loadingInterstitialHandler.removeCallbacksAndMessages(null);
			loadingInterstitialHandler = null;
        }
    }

    /**
     * One callback serves both placements, and onAdEnd tells them apart by id.
     */
    private final PlayAdCallback vunglePlayAdCallback = new PlayAdCallback() {
        @Override
        public void onAdStart(String id) {
        }

        @Override
        public void onAdEnd(String id) {
            Log.d(TAG, "new onAdEnd is running");
            // Any id other than InterstitialId is treated as the rewarded placement. The ended
            // placement is used up, so it is marked unavailable and reloaded before the result
            // goes to native code.
            if (id.equals(InterstitialId)) {
                hasInterstitial = false;
                cacheInterstitial();
            } else {
                hasRewardedVideo = false;
                cacheRewardedVideo();
            }
            AdFinished(awarded);
        }

        @Override
        public void onError(String id, VungleException e) {
            // A play error reports no reward whatever awarded holds, and it neither changes the
            // has flags nor starts a reload.
            AdFinished(false);
        }

        // This overload is empty; reporting happens only in the single-argument onAdEnd.
        @Override
        public void onAdEnd(String id, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
        }

        @Override
        public void creativeId(String creativeId) {
        }

        @Override
        public void onAdClick(String id) {
        }

        @Override
        public void onAdRewarded(String id) {
            // awarded is read in onAdEnd and cleared by each show call before the ad plays.
            awarded = true;
        }

        @Override
        public void onAdLeftApplication(String id) {
        }

        @Override
        public void onAdViewed(String id) {
        }
    };
}
