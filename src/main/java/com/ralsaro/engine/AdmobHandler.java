/*
 * Wraps the Google Mobile Ads SDK so the engine can show a banner, an interstitial and a rewarded
 * ad. The constructor starts SDK initialization. When it completes, the native side is told,
 * consent preferences are written, and caching of both full-screen ads begins. Each full-screen ad
 * type keeps three things: an ad reference, a "has" flag and a "loading" flag. A public cache
 * method starts a load chain, and its Imp counterpart makes each attempt, retrying up to five
 * loads in total. Show methods install callbacks that drop the one-shot ad once shown, report the
 * outcome through the native AdFinished, and start caching again. The banner view is created on
 * the first showBanner call and placed by a grid position code.
 */
package com.ralsaro.engine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdmobHandler {

    //constants
    public final static String TAG = "[DEBUG][Admob]";

    /**
     * The "has" flags mirror whether a loaded ad is held. awarded is set by the reward listener
     * during the current rewarded show and handed to AdFinished on dismissal.
     */
    private boolean hasInterstitial, hasRewardedVideo, awarded;
    /**
     * True from the start of a load chain until a load succeeds or the retries run out; while
     * true, the cache methods will not start a second chain.
     */
    private boolean loadingInterstitial, loadingRewardedVideo;
    /**
     * Margins are written by convertIntToGravity and read by getLayoutParams; the bottom-center
     * gravity applies only until showBanner sets a position.
     */
    private int marginLeft, marginTop, mInitGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

    /**
     * An empty ID turns that ad type off: its cache, show and availability methods return early.
     */
    private String   InterstitialId = "", RewardedVideoId = "", BannerId = "";
    /**
     * Attempts made in the current load chain: reset to 0 by the cache methods and incremented by
     * each Imp call before it loads.
     */
    private int interstitialCacheTries = 0, rewardedVideoCacheTries = 0;
    private int mReloadTimer = 3000; // delay in ms before a failed interstitial / rewarded load is retried
    /**
     * Read by getAdRequest for every request; updateConsentStatus writes preferences only and
     * leaves this field unchanged.
     */
    private boolean Consent;
    /**
     * Each failed load creates a new Handler here for the delayed retry; onDestroy cancels
     * whatever is still pending.
     */
    private Handler loadingRewardedVideoHandler;
    private Handler loadingInterstitialHandler;
    private Activity mActivity;
    private Context mContext;
    private LinearLayout mLinearLayout;
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;
    private RewardedAd mRewardedAd;

    /**
     * Display cutout safe insets in pixels; all stay 0 when no cutout information is available.
     */
    private static class Insets {
        int top = 0;
        int bottom = 0;
        int left = 0;
        int right = 0;
    }

    /**
     * Initialization completes asynchronously. If MobileAds.initialize throws, the error is only
     * logged and the callback that starts the first caching never runs.
     */
    public AdmobHandler(Context context, Activity activity, String InterstitialId, String RewardedVideoId, final String BannerId, boolean Consent) {
        mContext = context;
        mActivity = activity;
        this.InterstitialId = InterstitialId;
        this.RewardedVideoId = RewardedVideoId;
        this.BannerId = BannerId;
        this.Consent = Consent;

        try {
            MobileAds.initialize(this.mContext, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    initializeDone();
                    updateConsentStatus(AdmobHandler.this.Consent);
                    cacheInterstitial();
                    cacheRewardedVideo();
                }
            });
        } catch (Exception e) {
            Log.w(TAG, e.toString());
        }
    }

    public void onPause() {
    }
    public void onResume() {
    }
    /**
     * Drops the cached ads, cancels pending load retries and drops the handler references so the
     * activity can release them.
     */
    public void onDestroy() {
        if (mInterstitialAd != null) {
            mInterstitialAd = null;
        }
        if (mRewardedAd != null) {
            mRewardedAd = null;
        }
        if (loadingRewardedVideoHandler != null) {
            loadingRewardedVideoHandler.removeCallbacksAndMessages(null);
            loadingRewardedVideoHandler = null;
        }
        if (loadingInterstitialHandler != null) {
            loadingInterstitialHandler.removeCallbacksAndMessages(null);
            loadingInterstitialHandler = null;
        }
    }

    /**
     * Implemented in the native library. AdFinished gets true only for a rewarded ad whose reward
     * was earned before dismissal.
     */
    static public native void initializeDone();
    static public native void AdFinished(boolean isAwarded);

    /**
     * These helpers use the system display metrics, so they measure the whole screen rather than
     * this activity's window.
     */
    private static float convertPixelsToDp(float px){
        return px / Resources.getSystem().getDisplayMetrics().density;
    }
    private static float convertDpToPixel(float dp){
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
    /**
     * Integer math truncates: with a 1080 px wide screen and 33 percent, 1080*33/100 = 35640/100 =
     * 356.
     */
    private static int convertPercentWToPixel(int percent){
        return Resources.getSystem().getDisplayMetrics().widthPixels * percent / 100;
    }
    private static int convertPercentHToPixel(int percent) {
        return Resources.getSystem().getDisplayMetrics().heightPixels * percent / 100;
    }

    /*
     0 1 2      TopLeft       TopCenter       TopRight
     3 4 5      CenterLeft    Center          CenterRight
     6 7 8      BottomLeft    BottomCenter    BottomRight
     -1         TopLeft with margins relative to the screen width
     */
    private int convertIntToGravity(int i) {
        // The row is i/3 and the column is i%3. For example, 7 gives 7/3=2 (BOTTOM) and 7%3=1
        // (CENTER_HORIZONTAL). Other codes fall through to TOP and LEFT unless their remainder is
        // 1 or 2: 10 gives TOP|CENTER_HORIZONTAL, and -2 gives TOP|LEFT. As a side effect, the
        // margin fields are set.
        int gravity;

        if (i == -1) {
            gravity = Gravity.LEFT | Gravity.TOP;
            // Both margins are percentages of the screen width: on a 1080 px wide screen this
            // gives left 356 and top 108.
            marginLeft = convertPercentWToPixel(33);
            marginTop = convertPercentWToPixel(10);
            return gravity;
        } else {
            // Resetting here keeps a previous -1 call from leaving its offsets on a grid position.
            marginLeft = 0;
            marginTop = 0;
        }

        gravity = Gravity.TOP;
        switch (i/3) {
            case 1:
                gravity = Gravity.CENTER_VERTICAL;
                break;
            case 2:
                gravity = Gravity.BOTTOM;
                break;
        }

        switch (i%3) {
            case 1:
                gravity = gravity | Gravity.CENTER_HORIZONTAL;
                break;
            case 2:
                gravity = gravity | Gravity.RIGHT;
                break;
            default:
                gravity = gravity | Gravity.LEFT;
                break;
        }

        return gravity;
    }
    private Insets getSafeInsets() {
        Insets insets = new Insets();

        // Each step returns zero insets when data is missing. That happens with no window, with a
        // decor view that is not attached (root insets are null), or when the display reports no
        // cutout.
        Window window = mActivity.getWindow();
        if (window == null) {
            return insets;
        }

        WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
        if (windowInsets == null) {
            return insets;
        }

        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
        if (displayCutout == null) {
            return insets;
        }

        insets.top    = displayCutout.getSafeInsetTop();
        insets.left   = displayCutout.getSafeInsetLeft();
        insets.bottom = displayCutout.getSafeInsetBottom();
        insets.right  = displayCutout.getSafeInsetRight();
        return insets;
    }
    
    public void updateConsentStatus(boolean isConsented) {
        // getPreferences opens a file private to this activity; commit writes synchronously before
        // returning.
        SharedPreferences prefs = mActivity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // As in getAdRequest, restricted data processing is asked for when there is no consent.
        if (!isConsented) {
            editor.putInt("gad_rdp", 1);
            editor.putString("IABUSPrivacy_String", "iab string");
        } else {
            editor.remove("gad_rdp");
            editor.remove("IABUSPrivacy_String");
        }
        editor.commit();
    }

    /**
     * Besides answering, this also restarts caching through EngineActivity.Admob_cacheInterstitial
     * when nothing is held and no chain is running. Polling it therefore resumes loading after a
     * chain has given up.
     */
    public boolean isInterstitialAvailable() {
        if (InterstitialId.isEmpty()) {
            return false;
        }
        if (hasInterstitial) {
            return true;
        }
        if (mInterstitialAd != null) {
            hasInterstitial = true;
            return true;
        }
        if (!loadingInterstitial) EngineActivity.Admob_cacheInterstitial();
        return false;
    }
    /**
     * Same pattern as isInterstitialAvailable. It is also where hasRewardedVideo becomes true
     * after a load, since the rewarded load callback only stores the ad.
     */
    public boolean isRewardedVideoAvailable() {
        if (RewardedVideoId.isEmpty()) {
            return false;
        }
        if (hasRewardedVideo) {
            return true;
        }
        if (mRewardedAd != null) {
            hasRewardedVideo = true;
            return true;
        }
        if (!loadingRewardedVideo) EngineActivity.Admob_cacheRewardedVideo();
        return false;
    }

    private AdRequest getAdRequest() {
        // A new request is built on every call, so the Consent value at that moment decides
        // whether the extras bundle is attached.
        AdRequest.Builder builder = new AdRequest.Builder();
        if (!Consent) {
            Bundle extras = new Bundle();
            extras.putInt("rdp", 1);
            extras.putString("IABUSPrivacy_String", "iab string");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }

    public void showBanner(int position) {
        if (BannerId.isEmpty()) {
            return;
        }
        // Gravity and margins must be computed first, because getLayoutParams reads the fields
        // this call sets.
        mInitGravity = convertIntToGravity(position);
        Insets insets = getSafeInsets();
        FrameLayout.LayoutParams rlp = getLayoutParams();
        // Cutout insets are added to the grid margins. For position -1 on a 1080 px wide screen
        // with an 80 px top inset, the result is left 356 and top 108+80=188, while right and
        // bottom get the insets alone.
        rlp.setMargins(rlp.leftMargin + insets.left, rlp.topMargin + insets.top, insets.right, insets.bottom);
        // Only the first call creates, attaches and loads the view. Later calls just move the
        // existing banner and make it visible, without requesting a new ad.
        if (mAdView == null) {
            mAdView = new AdView(mActivity);
            mAdView.setAdUnitId(BannerId);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdListener(bannerAdListener);
            mActivity.addContentView(mAdView, rlp);
            cacheBanner();
        } else {
            mAdView.setLayoutParams(rlp);
        }
        mAdView.setVisibility(View.VISIBLE);
    }

    private FrameLayout.LayoutParams getLayoutParams() {
        FrameLayout.LayoutParams rlp;
        rlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        rlp.gravity = mInitGravity;
        rlp.leftMargin = marginLeft;
        rlp.topMargin = marginTop;
        return rlp;
    }

    public void hideBanner() {
        if (mAdView != null) {
            // GONE frees the banner's layout space but keeps the view, so the next showBanner
            // reuses it.
            mAdView.setVisibility(View.GONE);
        }
    }

    /**
     * The banner view is made by showBanner, which loads it; before that there is nothing to load.
     */
    public void cacheBanner() {
        if (mAdView != null) {
            mAdView.loadAd(getAdRequest());
        }
    }

    public void cacheInterstitial() {
        if (InterstitialId.isEmpty()) {
            return;
        }
        // This has three outcomes: an ad already held just resyncs the flags, a running chain is
        // left alone, and otherwise a new chain starts with the try count at 0.
        if (mInterstitialAd != null) {
            Log.d(TAG, "Interstitial is cached");
            loadingInterstitial = false;
            hasInterstitial = true;
            interstitialCacheTries = 0;
            return;
        }
        if (loadingInterstitial) return;
        loadingInterstitial = true;
        interstitialCacheTries = 0;
        cacheInterstitialImp();
    }
    /**
     * Public and unguarded, so a direct call starts a load even while another is in flight. Each
     * call counts one try.
     */
    public void cacheInterstitialImp() {
        loadingInterstitial = true;
        interstitialCacheTries++;
        Log.d(TAG, "Load Interstitial");
        InterstitialAd.load(mActivity, InterstitialId, getAdRequest(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                loadingInterstitial = false;
                hasInterstitial = true;
                Log.d(TAG, "Interstitial is cached");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d(TAG, "Failed to load Interstitial: " + loadAdError.toString());
                // The try count is raised before the load, so a chain makes at most five attempts:
                // failures at tries 1 to 4 schedule a retry, and a failure at try 5 ends it.
                if (interstitialCacheTries < 5) {
                    Log.d(TAG, "Try to cache Interstitial again in " + mReloadTimer + "ms. Tries: " + interstitialCacheTries);
                    // new Handler() binds to the looper of the thread running this callback, so
                    // the retry runs on that same thread after mReloadTimer ms.
                    loadingInterstitialHandler = new Handler();
                    loadingInterstitialHandler.postDelayed(new Runnable(){
                        public void run(){
                            Log.d(TAG, "Try to cache Interstitial again");
                            cacheInterstitialImp();
                        }
                    }, mReloadTimer);
                } else {
                    Log.d(TAG, "loadingInterstitial is reset");
                    loadingInterstitial = false;
                }
            }
        });
    }
    public void showInterstitial() {
        if (!this.isInterstitialAvailable()) {
            return;
        }
        // Callbacks are installed before show so that every full-screen event for this ad reaches
        // them.
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d(TAG, "Admob The ad was dismissed.");
                // The reference was already cleared in onAdShowedFullScreenContent, so this starts
                // a fresh load instead of just resyncing flags.
                cacheInterstitial();
                AdFinished(false);
            }
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when fullscreen content failed to show.
                Log.d(TAG, "Admob The ad failed to show.");
                mInterstitialAd = null;
                hasInterstitial = false;
                cacheInterstitial();
                AdFinished(false);
            }
            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                Log.d(TAG, "Admob The ad was shown.");
                // The ad is one-shot: clearing it as soon as it appears keeps
                // isInterstitialAvailable from offering it again.
                mInterstitialAd = null;
                hasInterstitial = false;
            }
        });
        mInterstitialAd.show(mActivity);
    }

    /**
     * Mirrors cacheInterstitial for the rewarded ad, with its own flags and try counter.
     */
    public void cacheRewardedVideo() {
        if (RewardedVideoId.isEmpty()) {
            return;
        }
        if (mRewardedAd != null) {
            Log.d(TAG, "RewardedAd is cached");
            loadingRewardedVideo = false;
            hasRewardedVideo = true;
            rewardedVideoCacheTries = 0;
            return;
        }
        if (loadingRewardedVideo) return;
        loadingRewardedVideo = true;
        rewardedVideoCacheTries = 0;
        cacheRewardedVideoImp();
    }
    public void cacheRewardedVideoImp() {
        loadingRewardedVideo = true;
        rewardedVideoCacheTries++;
        Log.d(TAG, "Load RewardedVideo");

        RewardedAd.load(mActivity, RewardedVideoId, getAdRequest(), new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d(TAG, "Loading RewardVideo is failed");
                // Uses the same five-attempt limit and retry delay as the interstitial chain.
                if (rewardedVideoCacheTries < 5) {
                    Log.d(TAG, "Try to cache RewardedVideo again by " + mReloadTimer + "ms. Tries: " + rewardedVideoCacheTries);
                    loadingRewardedVideoHandler = new Handler();
                    loadingRewardedVideoHandler.postDelayed(new Runnable(){
                        public void run(){
                            Log.d(TAG, "Try to cache RewardedVideo again");
                            cacheRewardedVideoImp();
                        }
                    }, mReloadTimer);
                } else {
                    Log.d(TAG, "loadingRewardedVideo is reset");
                    loadingRewardedVideo = false;
                }
            }

            @Override
            public void onAdLoaded(RewardedAd ad) {
                loadingRewardedVideo = false;
                Log.d(TAG, "Ad was loaded.");
                mRewardedAd = ad;
            }
        });
    }

    public void showRewardedVideo() {
        if (!isRewardedVideoAvailable()) {
            return;
        }
        // awarded is reset here and again when the ad appears, so only a reward reported after the
        // ad shows reaches AdFinished.
        awarded = false;
        FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                Log.d(TAG, "Ad was shown.");
                mRewardedAd = null;
                hasRewardedVideo = false;
                awarded = false;
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                Log.d(TAG, "Ad failed to show.");
                mRewardedAd = null;
                hasRewardedVideo = false;
                // A failed show is reported as not awarded at once, and loading starts again.
                AdFinished(false);
                cacheRewardedVideo();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                Log.d(TAG, "Ad was dismissed.");
                // The reward listener has set awarded to true by now only if the user earned the
                // reward during this showing.
                AdFinished(awarded);
                cacheRewardedVideo();
            }
        };
        mRewardedAd.setFullScreenContentCallback(fullScreenContentCallback);
        mRewardedAd.show(mActivity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                awarded = true;
                Log.d(TAG, "The user earned the reward.");
            }
        });
    }

    /**
     * Banner events are only logged; a failed banner load is not retried here, although
     * cacheBanner can be called again.
     */
    private final AdListener bannerAdListener = new AdListener() {
        @Override
        public void onAdClosed() {
            // Code to be executed when the user has done closing ad.
            Log.d(TAG, "Banner is closed");
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            // Code to be executed when an ad request fails.
            Log.d(TAG, "Banner Failed to load");
        }

        @Override
        public void onAdOpened() {
            // Code to be executed when an ad opens an overlay that
            // covers the screen.
            Log.d(TAG, "Banner is opened");
        }

        @Override
        public void onAdClicked() {
            // Code to be executed when the user clicks on an ad.
            Log.d(TAG, "Banner is clicked");
        }

        @Override
        public void onAdLoaded() {
            // Code to be executed when an ad finishes loading.
            Log.d(TAG, "Banner is loaded");
        }
    };
}
