/*
 * A launch screen that shows one interstitial ad before handing over to the game. onCreate binds
 * itself to the SDK and starts init through AdManager. Success loads an interstitial for the open
 * scene, and it is shown as soon as it loads. Init failure, load failure, dismissal and a failed
 * show each end in goToGame, which reports the reason, starts the class named in the MAIN_ACTIVITY
 * metadata and finishes this activity.
 */
package com.milato;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dorvabex.waterfall.sdk.Ad;
import com.dorvabex.waterfall.sdk.InterstitialAd;
import com.dorvabex.waterfall.sdk.WaterfallAds;
import com.dorvabex.waterfall.sdk.config.AdScene;
import com.dorvabex.waterfall.sdk.listeners.IAdLoadListener;
import com.dorvabex.waterfall.sdk.listeners.IFullScreenAdListener;
import com.ralletro.core.utils.ContextUtil;

import java.util.HashMap;

public class AppOpenActivity extends Activity {
    private static final String TAG = "waterfall_aoa_";
    /**
     * Set when the load returns an InterstitialAd, and cleared on dismissal or a failed show.
     * showInterstitialAd dereferences it, so it must be set before that call.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReportManager.getInstance().reportEvent(TAG, "activity_create", null);
        // Binds this activity to the SDK before init; AppBanner later rebinds the SDK to the game
        // activity before loading a banner.
        WaterfallAds.setActivity(this);
        initSdk();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initSdk() {
        AdManager.getInstance().init(this, new AdManager.Listener() {
            @Override
            public void onSdkInitSuccess() {
                loadInterstitialAd();
            }

            @Override
            public void onSdkInitFail() {
                goToGame("initSdk fail");
            }
        });
    }

    /**
     * errorStr is only the reason reported with go_to_game, and normal exits such as AdDismissed
     * pass through here too.
     */
    private void goToGame(String errorStr) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("reason", errorStr);
            ReportManager.getInstance().reportEvent(TAG, "go_to_game", params);
            String mainActivityStr = ContextUtil.getMetaData("MAIN_ACTIVITY");
            Class mainActivity = null;
            // Class.forName throws on a null or unknown name. The throw is caught, and with no game
            // class this screen only closes: opening itself again would run the ads in a loop.
            try {
                mainActivity = Class.forName(mainActivityStr);
            } catch (Throwable e) {
                Log.e(TAG, "Class.forName Throwable " + e);
            }
            if (mainActivity != null) {
                startActivity(new Intent(this, mainActivity));
            }
            // finish runs after the game starts, so Back from the game does not return to this
            // screen; if startActivity throws, the outer catch skips finish.
            finish();
        } catch (Throwable e) {
            Log.e(TAG, "goToGame Throwable " + e);
        }
    }

    private void loadInterstitialAd() {
        WaterfallAds.loadInterstitialAd(AdScene.AD_SCENE_OPEN, new IAdLoadListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Only an InterstitialAd is shown. Any other Ad type is logged as a success, but
                // it neither shows nor calls goToGame.
                if (ad instanceof InterstitialAd) {
                    interstitialAd = (InterstitialAd) ad;
                    showInterstitialAd();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("ad_platform", "" + ad.getAdPlatform());
                    params.put("network_placement", "" + ad.getPlacementID());
                    ReportManager.getInstance().reportEvent(TAG, "ad_loaded", params);
                }
                Log.e(TAG, "success load");
            }

            @Override
            public void onAdFailedToLoad(Ad ad, String s) {
                Log.e(TAG, s);
                goToGame("load ad fail");
            }
        });
        // ad_load is reported right after the request is made, not when it completes.
        ReportManager.getInstance().reportEvent(TAG, "ad_load", null);
    }

    private void showInterstitialAd() {
        // The listener is set before show so that the show callbacks reach it.
        interstitialAd.setFullScreenAdListener(new IFullScreenAdListener() {
            @Override
            public void onAdShowedFullScreenContent(Ad ad) {
                Log.e(TAG, "onAdShowedFullScreenContent");
                HashMap<String, String> params = new HashMap<>();
                params.put("ad_platform", "" + ad.getAdPlatform());
                params.put("network_placement", "" + ad.getPlacementID());
                ReportManager.getInstance().reportEvent(TAG, "ad_displayed", params);
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (ad != null) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("ad_platform", "" + ad.getAdPlatform());
                    params.put("network_placement", "" + ad.getPlacementID());
                    ReportManager.getInstance().reportEvent(TAG, "ad_click", params);
                    Log.e(TAG, "onAdClicked");
                }
            }

            @Override
            public void onAdDismissedFullScreenContent(Ad ad) {
                // The field is cleared even for a null ad, but goToGame runs only when ad is
                // non-null.
                interstitialAd = null;
                if (ad != null) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("ad_platform", "" + ad.getAdPlatform());
                    params.put("network_placement", "" + ad.getPlacementID());
                    ReportManager.getInstance().reportEvent(TAG, "ad_hidden", params);

                    Log.e(TAG, "onAdDismissedFullScreenContent");
                    ad.release();
                    goToGame("AdDismissed");
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(Ad ad, String s) {
                if (ad != null) {
                    interstitialAd = null;
                    ad.release();
                    HashMap<String, String> params = new HashMap<>();
                    if (s != null) {
                        params.put("message", "" + s);
                    }
                    // A failed show is reported under the ad_load_failed event name, with the SDK
                    // message when there is one.
                    ReportManager.getInstance().reportEvent(TAG, "ad_load_failed", params);

                    Log.e(TAG, "onAdFailedToShowFullScreenContent");
                    goToGame("onAdFailedToShow");
                }
            }
        });
        interstitialAd.show();
    }
}
