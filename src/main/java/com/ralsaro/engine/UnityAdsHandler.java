/*
 * Wraps the Unity Ads SDK for one interstitial and one rewarded-video placement and reports
 * results to native code through initializeDone and AdFinished. The constructor starts SDK
 * initialization; when it completes, both placements are preloaded and the consent choice is
 * written. Each placement has two flags, has (an ad is loaded and ready) and loading (a load or a
 * scheduled retry is pending), and a failed load is retried up to five attempts, 3000 ms apart.
 * The show methods play a ready ad, clear its flag, begin loading the next ad and call AdFinished;
 * onDestroy cancels pending retries.
 */
package com.ralsaro.engine;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.ads.metadata.MetaData;

public class UnityAdsHandler {
    public static final String TAG = "[DEBUG][Unity]";
    private Activity mActivity;
    private boolean hasInterstitial;
    private boolean loadingInterstitial;
    private boolean hasRewardedVideo;
    private boolean loadingRewardedVideo;
    private boolean awarded;
    private String InterstitialId = "";
    private String RewardedVideoId = "";
    private String BannerId = "";
    private boolean Consent = false;
    /**
     * Attempts in the current load cycle; reset to 0 when a cycle begins and raised by each call
     * of the Imp method.
     */
    private int interstitialCacheTries = 0;
    private int rewardedVideoCacheTries = 0;
    /**
     * Delay in milliseconds between a failed load and its retry.
     */
    private int mReloadTimer = 3000;
    /**
     * Kept so onDestroy can drop retries not yet run.
     */
    private Handler loadingRewardedVideoHandler, loadingInterstitialHandler;

    /**
     * Implemented in native code; receives true only when a rewarded video played to completion.
     */
    public native static void AdFinished(boolean award);

    public native static void initializeDone();

    public UnityAdsHandler(final Activity activity, String gameID, String InterstitialAdId, String RewardedVideoAdId, String BannerAdId, boolean gdprConsent){
        mActivity = activity;
        InterstitialId = InterstitialAdId;
        RewardedVideoId = RewardedVideoAdId;
        BannerId = BannerAdId;
        Consent = gdprConsent;
        IUnityAdsInitializationListener initListener = new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
                Log.d(TAG, "Initialization Complete");
                initializeDone();
                cacheInterstitial();
                cacheRewardedVideo();
                // Writes the consent flag given to the constructor.
                updateConsentStatus(Consent);
            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {
                // Only logged; nothing is preloaded.
                Log.d(TAG, "Initialization Failed: " + s);
            }
        };
        //Initialize the Unity Ads SDK
        UnityAds.initialize(activity, gameID, initListener);
    }

    public boolean isInitialized() { return UnityAds.isInitialized(); }

    /**
     * Returns true only when an ad is loaded; otherwise it starts a load unless one is pending, so
     * repeated polling is what triggers loading. An empty id always gives false.
     */
    public boolean isInterstitialAvailable() {
        if(InterstitialId.isEmpty()){
            Log.d(TAG, "InterstitialId is EMPTY");
            return false;
        }
        if (hasInterstitial)
            return true;
        if(!loadingInterstitial)cacheInterstitial();
        Log.d(TAG, "Interstitial is NOT ready");
        return false;
    }

    /**
     * When an ad is already loaded this only resets the bookkeeping; otherwise it opens a new
     * cycle with the counter at 0, unless a cycle is already running.
     */
    public void cacheInterstitial() {
        if( InterstitialId.isEmpty())return;
        if (hasInterstitial) {
            Log.d(TAG, "Interstitial is cached");
            loadingInterstitial=false;
            hasInterstitial = true;
            interstitialCacheTries = 0;
        } else {
            if (loadingInterstitial)return;
            loadingInterstitial=true;
            interstitialCacheTries=0;
            cacheInterstitialImp();
        }
    }

    /**
     * One load attempt. Retries call this directly rather than cacheInterstitial, which would
     * return early because loading is already true, and so the counter keeps climbing.
     */
    public void cacheInterstitialImp(){
        loadingInterstitial=true;
        interstitialCacheTries++;
        Log.d(TAG, "Load Interstitial");
        IUnityAdsLoadListener loadListener =  new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                Log.d(TAG, "Interstitial is cached");
                loadingInterstitial = false;
                hasInterstitial = true;
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError loadError, String error) {
                Log.d(TAG, "Failed to load Interstitial");
                // Example: failures with tries at 1 to 4 each schedule another attempt; after the
                // fifth failure loading is cleared, so the next availability check starts a fresh
                // cycle of five.
                if (interstitialCacheTries < 5) {
                    Log.d(TAG, "Try to cache Interstitial again in " + mReloadTimer + "ms. Tries: " + interstitialCacheTries);
                    // A Handler built without a Looper uses the Looper of the thread delivering
                    // this failure callback.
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
                    loadingInterstitial = false;
                }
            }
        };
        UnityAds.load(InterstitialId, loadListener);
    }
    /**
     * Does nothing, and calls no AdFinished, when no ad is ready; that check also starts a load.
     */
    public void showInterstitial() {
        if (isInterstitialAvailable()) {
            awarded = false;
            IUnityAdsShowListener showListener = new IUnityAdsShowListener() {
                @Override
                public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError showError, String error) {
                    Log.d(TAG, "Failed to show ad for " + placementId + " with error: [" + showError + "] " +error);
                    // The flag is cleared first so cacheInterstitial starts a new load instead of
                    // treating the used ad as cached.
                    hasInterstitial = false;
                    cacheInterstitial();
                    AdFinished(false);
                }
                @Override
                public void onUnityAdsShowStart(String placementId) {
                    Log.v(TAG, "onUnityAdsShowStart: " + placementId);
                }
                @Override
                public void onUnityAdsShowClick(String placementId) {
                    Log.v(TAG, "onUnityAdsShowClick: " + placementId);
                }
                @Override
                public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState showCompletionState) {
                    Log.d(TAG, "The ad was shown.");
                    hasInterstitial = false;
                    cacheInterstitial();
                    // An interstitial never grants a reward, however it ended.
                    AdFinished(false);
                }
            };
            //Show the ad
            UnityAds.show(mActivity, InterstitialId, new UnityAdsShowOptions(), showListener);
        }
    }
    /**
     * Same rule as isInterstitialAvailable, without logging.
     */
    public boolean isRewardedVideoAvailable() {
        if(RewardedVideoId.isEmpty()) return false;
        if(hasRewardedVideo)return true;
        if(!loadingRewardedVideo)cacheRewardedVideo();
        return false;
    }
    /**
     * Same cycle logic as cacheInterstitial, for the rewarded placement.
     */
    public void cacheRewardedVideo() {
        if(RewardedVideoId.isEmpty())return;
        if (hasRewardedVideo) {
            Log.d(TAG, "RewardedAd is cached");
            loadingRewardedVideo=false;
            hasRewardedVideo = true;
            rewardedVideoCacheTries=0;
        } else {
            if (loadingRewardedVideo)return;
            loadingRewardedVideo=true;
            rewardedVideoCacheTries=0;
            cacheRewardedVideoImp();
        }
    }

    /**
     * One rewarded load attempt; retries call this directly so the counter keeps rising.
     */
    public void cacheRewardedVideoImp() {
        loadingRewardedVideo=true;
        rewardedVideoCacheTries++;
        Log.d(TAG, "Load RewardedVideo");
        IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                Log.d(TAG, "RewardVideo is cached");
                loadingRewardedVideo = false;
                hasRewardedVideo = true;
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError loadError, String error) {
                Log.d(TAG, "Loading RewardVideo is failed");
                // Up to five attempts in all, as for interstitials; after the fifth failure
                // loading is cleared.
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
        };
        UnityAds.load(RewardedVideoId, loadListener);
    }
    /**
     * Does nothing when no ad is ready; the availability check starts a load.
     */
    public void showRewardedVideo() {
        if (isRewardedVideoAvailable()) {
            awarded = false;
            IUnityAdsShowListener showListener = new IUnityAdsShowListener() {
                @Override
                public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError showError, String error) {
                    Log.d(TAG, "Failed to show ad for " + placementId + " with error: [" + showError + "] " +error);
                    hasRewardedVideo = false;
                    cacheRewardedVideo();
                    AdFinished(false);
                }
                @Override
                public void onUnityAdsShowStart(String placementId) {
                    Log.v(TAG, "onUnityAdsShowStart: " + placementId);
                }
                @Override
                public void onUnityAdsShowClick(String placementId) {
                    Log.v(TAG, "onUnityAdsShowClick: " + placementId);
                }
                @Override
                public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState showCompletionState) {
                    Log.d(TAG, "The ad was shown.");
                    // Cleared before reloading so the next ad is fetched rather than the used one
                    // reported as cached.
                    hasRewardedVideo = false;
                    cacheRewardedVideo();
                    // Only a COMPLETED state grants the reward; any other completion state reports
                    // false.
                    if(showCompletionState.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
                        UnityAdsHandler.AdFinished(true);
                    }else{
                        UnityAdsHandler.AdFinished(false);
                    }
                }
            };
            //Show the ad
            UnityAds.show(mActivity, RewardedVideoId, new UnityAdsShowOptions(), showListener);
        }
    }

    /**
     * true writes the opt-in values to the three SDK metadata keys and false the opt-out values;
     * commit passes them to the SDK.
     */
    public void updateConsentStatus(boolean personalized) {
        MetaData consentMetaData = new MetaData(mActivity);
        if(personalized) {
            consentMetaData.set("user.nonbehavioral", false);
            consentMetaData.set("gdpr.consent", true);
            consentMetaData.set("privacy.consent", true);
        }else{
            consentMetaData.set("user.nonbehavioral", true);
            consentMetaData.set("gdpr.consent", false);
            consentMetaData.set("privacy.consent", false);
        }
        consentMetaData.commit();
    }

    /**
     * Removes pending retry runnables from both handlers so no new load starts after this point,
     * and drops the handler references.
     */
    public void onDestroy() {
        if(loadingRewardedVideoHandler != null){loadingRewardedVideoHandler.removeCallbacksAndMessages(null);loadingRewardedVideoHandler=null;}
        if(loadingInterstitialHandler != null){loadingInterstitialHandler.removeCallbacksAndMessages(null);loadingInterstitialHandler=null;}
    }
}
