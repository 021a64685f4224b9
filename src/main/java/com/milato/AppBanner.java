/*
 * Shows one banner ad over an activity's content after a delay. addBannerAd posts a delayed task
 * on the main thread that holds the activity weakly. When it fires, loadBannerAd asks WaterfallAds
 * for a banner in the current banner scene. On success, on the UI thread, it stores the ad and its
 * view in this singleton's fields and calls addBannerView, which places the view at the top or
 * bottom of android.R.id.content and attaches it. Each step also reports an event through
 * ReportManager.
 */
package com.milato;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvabex.waterfall.sdk.Ad;
import com.dorvabex.waterfall.sdk.BannerAd;
import com.dorvabex.waterfall.sdk.WaterfallAds;
import com.dorvabex.waterfall.sdk.config.AdScene;
import com.dorvabex.waterfall.sdk.listeners.IBannerAdListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class AppBanner {

    private static final String TAG = "waterfall_ba_";
    private static final AppBanner BANNER_AD_DELEGATE = new AppBanner();
    /**
     * Milliseconds the banner load waits after addBannerAd, so the activity has time to lay out
     * its content first.
     */
    private static final int BANNER_DELAY = 3000;
    /**
     * Set from BannerAd.show in onAdLoaded and then read by addBannerView; a later successful load
     * overwrites it.
     */
    private ViewGroup bannerView;
    private TextView testView;
    /**
     * Latest loaded banner; cleared when showing fails.
     */
    private BannerAd bannerAd;

    private AppBanner() {
    }

    public static AppBanner getInstance() {
        return BANNER_AD_DELEGATE;
    }

    public static void addBannerAd(final Activity activity) {
        // Static entry point that works on the one shared instance, so all activities share
        // bannerView and bannerAd.
        getInstance()._addBannerAd(activity);
    }

    private void _addBannerAd(final Activity activity) {
        Log.e(TAG, "addBannerAd");
        if (activity == null) {
            return;
        }
        try {
            // The weak reference lets the activity be collected during the delay. If it has been
            // collected or destroyed by then, the task returns and no banner is loaded.
            final WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Activity rootActivity = activityWeakReference.get();
                    if (rootActivity == null || rootActivity.isDestroyed()) {
                        return;
                    }
                    loadBannerAd(rootActivity);
                }
            }, BANNER_DELAY);
        } catch (Throwable e) {
            Log.e(TAG, "addBannerAd throwable: " + e);
        }
        // add_banner is reported even if posting threw, but not when activity is null, because
        // that case returned above.
        ReportManager.getInstance().reportEvent(TAG, "add_banner", null);
    }

    private void addBannerView(final Activity activity) {
        try {
            Log.e(TAG, "addBannerAd2");
            if (activity == null) {
                return;
            }
            // The content frame is a FrameLayout holding the activity's own layout, so the banner
            // is laid over the game rather than inserted into its layout.
            FrameLayout rootLayout = activity.findViewById(android.R.id.content);
            if (rootLayout == null) {
                return;
            }
            Log.e(TAG, WaterfallAds.getBannerAdScene().toString() + WaterfallAds.getBannerAdScene().getId());
            int gravity;
            // Only the bottom banner scene gives bottom placement; every other scene falls to the
            // top.
            if (WaterfallAds.getBannerAdScene() == AdScene.AD_SCENE_BANNER_BOTTOM) {
                gravity = Gravity.BOTTOM;
            } else {
                gravity = Gravity.TOP;
            }
            int bannerHeightPx = getBannerHeightPx(activity);
            int bannerWidthPx = getBannerWidthPx(activity);
            Log.e(TAG, "bannerHeightPx " + bannerHeightPx);
            // The position is set before addView and uses the root's measured size, so the root
            // must already be laid out; the 3-second delay before loading gives it that time.
            setAdViewPosition(rootLayout, gravity, bannerView, bannerHeightPx, bannerWidthPx);
            // If bannerView already has a parent, addView throws and the catch below only logs it.
            rootLayout.addView(bannerView);
            ReportManager.getInstance().reportEvent(TAG, "ad_load", null);
        } catch (Throwable e) {
            Log.e(TAG, "addBannerAd throwable: " + e);
        }
    }

    /**
     * Converts dp to pixels
     */
    private int getBannerWidthPx(Context context) {
        // The cast drops any fraction. With a density of 2.0, 320 dp becomes 640 px and the
        // height's 50 dp becomes 100 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, context.getResources().getDisplayMetrics());
    }

    private int getBannerHeightPx(Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
    }

    /**
     * Sets the same margin on the chosen side of every child of rootLayout. A gravity not listed,
     * including combined flags, falls to bottom. The cast needs each child's LayoutParams to be
     * MarginLayoutParams, or it throws ClassCastException. delayToHide calls it with 0, which
     * clears that side's margin.
     */
    private void setGameViewMargin(ViewGroup rootLayout, int gravity, int bannerHeightPx) {
        for (int i = 0; i < rootLayout.getChildCount(); i++) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rootLayout.getChildAt(i).getLayoutParams();
            switch (gravity) {
                case Gravity.BOTTOM:
                default:
                    layoutParams.bottomMargin = bannerHeightPx;
                    break;
                case Gravity.END:
                case Gravity.RIGHT:
                    layoutParams.rightMargin = bannerHeightPx;
                    break;
                case Gravity.LEFT:
                case Gravity.START:
                    layoutParams.leftMargin = bannerHeightPx;
                    break;
                case Gravity.TOP:
                    layoutParams.topMargin = bannerHeightPx;
                    break;
            }
        }
    }

    /**
     * Example with a 1080x1920 root and a 640x100 px banner: bottom gives X = 540 - 320 = 220 and
     * Y = 1920 - 100 - 20 = 1800; top gives X = 220 and Y = 20. The 20 is raw pixels, not dp.
     */
    private void setAdViewPosition(FrameLayout rootLayout, int gravity, ViewGroup adView,
                                   int bannerHeightPx, int bannerWidthPx) {
        int rootLayoutWidth = rootLayout.getMeasuredWidth();
        int rootLayoutHeight = rootLayout.getMeasuredHeight();
        int centerX = rootLayoutWidth / 2;
        int centerY = rootLayoutHeight / 2;

        // The pivot is the root's centre taken in the banner's own coordinates, and the side
        // placements below rotate about it.
        adView.setPivotX(centerX);
        adView.setPivotY(centerY);

        Log.e(TAG, "rootLayout size: " + rootLayoutWidth + "x" + rootLayoutHeight);
        switch (gravity) {
            case Gravity.LEFT:
            case Gravity.START:
                // Side placements rotate the banner 270 degrees and set only X, for example -540 +
                // 50 = -490 for the left side with the sizes above.
                adView.setRotation(270f);
                adView.setX(-rootLayoutWidth/2 + bannerHeightPx/2);
                break;
            case Gravity.RIGHT:
            case Gravity.END:
                adView.setRotation(270f);
                adView.setX(centerX - bannerHeightPx/2);
                break;
            case Gravity.TOP:
                adView.setX(centerX - bannerWidthPx/2);
                adView.setY(20);
                break;
            case Gravity.BOTTOM:
            default:
                adView.setX(centerX - bannerWidthPx/2);
                adView.setY(rootLayoutHeight - bannerHeightPx - 20);
                break;
        }
    }

    /**
     * After hideDuration ms on the main thread, clears the margins set by setGameViewMargin and
     * removes adView from rootLayout. Both views are held weakly so the pending task keeps neither
     * alive, and each step is skipped if its view is gone.
     */
    private void delayToHide(FrameLayout rootLayout, final int gravity, ViewGroup adView, final int hideDuration) {
        Log.e(TAG, "delayToHide hideDuration " + hideDuration);
        final WeakReference<ViewGroup> adViewWeakReference = new WeakReference<>(adView);
        final WeakReference<ViewGroup> rootLayoutWeakReference = new WeakReference<>(rootLayout);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ReportManager.getInstance().reportEvent(TAG, "delay_to_hide", null);
                ViewGroup rootLayout = rootLayoutWeakReference.get();
                ViewGroup adView = adViewWeakReference.get();
                if (adView != null) {
                    Log.e(TAG, "adView.stopAutoRefresh()");
                }
                if (rootLayout != null) {
                    setGameViewMargin(rootLayout, gravity, 0);
                }
                if (rootLayout != null && adView != null) {
                    rootLayout.removeView(adView);
                    Log.e(TAG, "rootLayout.removeView(adView)");
                }
            }
        }, hideDuration);
    }

    private void loadBannerAd(Activity activity) {
        // The banner cells build their views on the SDK's activity, so the game activity is bound.
        WaterfallAds.setActivity(activity);
        // The banner scene is read here for the load and again in addBannerView to pick top or
        // bottom.
        WaterfallAds.loadBannerAd(WaterfallAds.getBannerAdScene(), new IBannerAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Views may only be changed on the UI thread. This lambda captures activity
                // strongly until it runs.
                activity.runOnUiThread(() -> {
                    // A loaded ad that is not a BannerAd is still reported as loaded, but nothing
                    // is shown.
                    if (ad instanceof BannerAd) {
                        bannerAd = (BannerAd) ad;
                        // bannerView must be set before addBannerView runs, because that method
                        // attaches this field.
                        bannerView = bannerAd.show();
                        Log.e(TAG, "" + bannerView.getChildCount());
                        addBannerView(activity);
                    }
                    Log.e(TAG, "banner load success");
                    HashMap<String, String> params = new HashMap<>();
                    params.put("ad_platform", "" + ad.getAdPlatform());
                    params.put("network_placement", "" + ad.getPlacementID());
                    ReportManager.getInstance().reportEvent(TAG, "ad_loaded", params);
                });
            }

            @Override
            public void onAdFailedToLoad(Ad ad, String s) {
                Log.e(TAG, "banner load fail" + s);
                // When the SDK gives no ad, the failure is only logged and not reported.
                if (ad != null) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("ad_platform", "" + ad.getAdPlatform());
                    params.put("network_placement", "" + ad.getPlacementID());
                    ReportManager.getInstance().reportEvent(TAG, "ad_load_failed", params);
                }
            }

            @Override
            public void onAdImpression(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onAdClosed(Ad ad) {

            }

            @Override
            public void onAdOpened(Ad ad) {

            }

            @Override
            public void onAdFailedToShow(Ad ad, String s) {
                // Showing failed, so the stored ad is dropped and released; bannerView keeps its
                // last value.
                bannerAd = null;
                ad.release();
                Log.e(TAG, "banner show fail" + s);
            }
        });
    }
}
