/*
 * Runs the ad waterfall: initialize obtains an AdConfig, either returned at once by
 * AdConfigManager or polled for until a remote fetch delivers it, then starts each mediation
 * platform named in the config. The platform managers report back through the three
 * ISdkInitializationListener callbacks, which fill a per-platform status map. Once the map holds
 * as many entries as platforms were started, the IInitializationListener gets onComplete. loadAd
 * picks the scene's config, waits for that completion if needed, then hands the scene's cells to a
 * two-thread executor that tries them in order and reports the first ad that loads.
 */
package com.dorvabex.waterfall.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvabex.waterfall.sdk.config.AdCell;
import com.dorvabex.waterfall.sdk.config.AdConfig;
import com.dorvabex.waterfall.sdk.config.AdConfigManager;
import com.dorvabex.waterfall.sdk.config.AdPlatform;
import com.dorvabex.waterfall.sdk.config.AdPlatformConfig;
import com.dorvabex.waterfall.sdk.config.AdScene;
import com.dorvabex.waterfall.sdk.config.AdSceneConfig;
import com.dorvabex.waterfall.sdk.listeners.IAdLoadListener;
import com.dorvabex.waterfall.sdk.listeners.IInitializationListener;
import com.dorvabex.waterfall.sdk.listeners.ISdkInitializationListener;
import com.dorvabex.waterfall.sdk.mediation.SdkInitializationStatus;
import com.dorvabex.waterfall.sdk.mediation.unity.UnityManager;
import com.dorvabex.waterfall.sdk.mediation.vungle.VungleManager;

import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AdManager implements ISdkInitializationListener {

    private static final String TAG = "AdManager";
    /**
     * Milliseconds each platform manager is given to initialize, passed to UnityManager and
     * VungleManager.
     */
    private static final int initializeTimeout = 60000;
    /**
     * Milliseconds waitAdConfig keeps polling for a remote config before reporting failure.
     */
    private static final int fetchConfigTimeout = 3000;

    private static AdManager instance;

    /**
     * Created on the first call and returned on every later one, so WaterfallAds and the platform
     * callbacks share the same state.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Held weakly so this long-lived instance does not keep an Activity alive; get() returns null
     * once the Activity is collected.
     */
    private WeakReference<Activity> activityWeakReference;

    private ISdkInitializationListener sdkListener;

    private IInitializationListener listener;

    /**
     * One entry per platform that has reported, whatever the outcome; completion is judged by its
     * size, not its values.
     */
    private final HashMap<AdPlatform, SdkInitializationStatus> sdkInitializationStatusHashMap = new HashMap<>();

    private AdConfig adConfig;

    /**
     * Runs each loadAdAsync waterfall, which blocks a thread on load futures, so at most two
     * waterfalls progress at once and further ones queue.
     */
    private final ExecutorService executor;

    /**
     * Number of distinct platforms started by the current initialize; zero until initializeSdks
     * counts them.
     */
    private int initializeSdkCount = 0;

    private boolean testMode = false;

    public AdManager() {
        executor = Executors.newFixedThreadPool(2);
    }

    /**
     * Same as the six-argument form with test mode off.
     */
    public void initialize(@NonNull final Context context,
                           @NonNull final String packageName,
                           @NonNull final String countryCode,
                           @NonNull final IInitializationListener listener,
                           @Nullable final ISdkInitializationListener sdkListener) {
        initialize(context, packageName, countryCode, listener, sdkListener, false);
    }


    public void initialize(@NonNull final Context context,
                           @NonNull final String packageName,
                           @NonNull final String countryCode,
                           @NonNull final IInitializationListener listener,
                           @Nullable final ISdkInitializationListener sdkListener,
                           final boolean testMode) {
        Log.i(TAG, "packageName: " + packageName + ", countryCode: " + countryCode + ", testMode: " + testMode + ", initializing...");
        // Reset before SDKs are counted again. isInitialized() compares this count with the number
        // of status entries, which belong to this initialize alone.
        initializeSdkCount = 0;
        sdkInitializationStatusHashMap.clear();
        this.sdkListener = sdkListener;
        this.listener = listener;
        this.testMode = testMode;
        // getConfig may return a config at once, which the log calls local, and may also pass one
        // to this callback later. A non-null callback config replaces the field, so later loadAd
        // calls use it, but it does not start the SDKs again.
        adConfig = AdConfigManager.getInstance().getConfig(context, packageName, countryCode, adConfig -> {
            if (adConfig != null) {
                Log.i(TAG, "fetch config from remote");
                AdManager.this.adConfig = adConfig;
            }
        });

        if (adConfig != null) {
            Log.i(TAG, "load config from local");
            listener.onConfigLoaded(adConfig);
            initializeSdks(context);
        } else {
            Log.i(TAG, "wait config from remote");
            waitAdConfig(context);
        }
    }

    private void waitAdConfig(final Context context) {
        final long startTime = System.currentTimeMillis();
        // new Handler() binds to the calling thread's Looper, so initialize must run on a thread
        // that has one, and the polling runs on that thread.
        final Handler timer = new Handler();
        timer.postDelayed(new Runnable() {
            public void run() {
                final long currentTime = System.currentTimeMillis();
                // Polls every 300 ms. Checks near 300, 600, up to 3000 ms find no config, and the
                // first check past 3000 ms reports onFailed, so about ten checks in all.
                if (currentTime - startTime > fetchConfigTimeout) {
                    Log.e(TAG, "load config timeout");
                    listener.onFailed("load config timeout");
                } else if (adConfig != null) {
                    listener.onConfigLoaded(adConfig);
                    initializeSdks(context);
                } else {
                    timer.postDelayed(this, 300);
                }
            }
        }, 300);
    }

    private void initializeSdks(@NonNull final Context context) {
        if (context == null) {
            Log.e(TAG, "Tried to call initializeSdks() with null context.");
            listener.onFailed("null context");
            return;
        }

        if (adConfig.getPlatformConfigs() == null || adConfig.getPlatformConfigs().isEmpty()) {
            Log.w(TAG, "Tried to call initializeSdks() with empty platformConfigs.");
            listener.onFailed("empty platformConfigs");
            return;
        }

        Log.i(TAG, "initializing mediation sdk...");
        // Statuses are kept per platform, and a start may report at once, so the count that
        // onComplete waits to reach is taken before any start: each known platform once, however
        // many entries it has.
        final EnumSet<AdPlatform> platforms = EnumSet.noneOf(AdPlatform.class);
        for (AdPlatformConfig platformConfig : adConfig.getPlatformConfigs()) {
            if (platformConfig.getAdPlatform() != AdPlatform.AD_SOURCE_INVALID) {
                platforms.add(platformConfig.getAdPlatform());
            }
        }
        initializeSdkCount = platforms.size();
        if (initializeSdkCount == 0) {
            Log.w(TAG, "Tried to call initializeSdks() with no known platform.");
            listener.onFailed("no known platform");
            return;
        }
        for (AdPlatformConfig platformConfig : adConfig.getPlatformConfigs()) {
            // Only the first entry of a platform starts it.
            if (!platforms.remove(platformConfig.getAdPlatform())) {
                continue;
            }
            switch (platformConfig.getAdPlatform()) {
                case AD_SOURCE_UNITY:
                    // Unity gets the context as given plus the test flag; Vungle gets the
                    // application context and no test flag.
                    UnityManager.getInstance().initialize(context, platformConfig.getAppId(), this, initializeTimeout, testMode);
                    break;
                case AD_SOURCE_VUNGLE:
                    VungleManager.getInstance().initialize(context.getApplicationContext(), platformConfig.getAppId(), this, initializeTimeout);
                    break;
            }
        }
    }

    /**
     * Failures found before the waterfall starts are reported with a null ad. Only the first scene
     * config whose scene matches is used.
     */
    public void loadAd(@NonNull final AdScene adScene, @NonNull final IAdLoadListener listener) {
        if (adConfig == null || adConfig.getSceneConfigs() == null) {
            Log.w(TAG, "Tried to call loadAd() with null sceneConfigs.");
            listener.onAdFailedToLoad(null, "null sceneConfigs");
            return;
        }

        AdSceneConfig adSceneConfig = null;
        for (AdSceneConfig sceneConfig : adConfig.getSceneConfigs()) {
            if (sceneConfig.getAdScene() == adScene) {
                adSceneConfig = sceneConfig;
                break;
            }
        }

        if (adSceneConfig == null) {
            Log.w(TAG, "Tried to call loadAd() with null sceneConfig.");
            listener.onAdFailedToLoad(null, "null sceneConfig");
            return;
        }

        // startTime is taken before any wait, so time spent waiting for initialization is also
        // charged against the scene's openTimeout in loadAdAsync. With openTimeout 5000 ms and
        // initialization finishing after 1200 ms, the first cell gets about 3800 ms.
        final long startTime = System.currentTimeMillis();
        if (!isInitialized()) {
            final AdSceneConfig finalAdSceneConfig = adSceneConfig;
            // Polls on the calling thread's Looper every 300 ms. With openTimeout of zero or less
            // it keeps polling until initialization completes, with no limit.
            final Handler timer = new Handler();
            timer.postDelayed(new Runnable() {
                public void run() {
                    final long currentTime = System.currentTimeMillis();
                    if (finalAdSceneConfig.getOpenTimeout() > 0 && currentTime - startTime > finalAdSceneConfig.getOpenTimeout()) {
                        listener.onAdFailedToLoad(null, "initialize timeout");
                    } else if (isInitialized()) {
                        loadAdAsync(finalAdSceneConfig, listener, startTime);
                    } else {
                        timer.postDelayed(this, 300);
                    }
                }
            }, 300);
        } else {
            loadAdAsync(adSceneConfig, listener, startTime);
        }
    }

    /**
     * Runs on the executor, so every listener callback from here arrives on a pool thread rather
     * than on the caller's thread.
     */
    private void loadAdAsync(@NonNull final AdSceneConfig adSceneConfig, @NonNull final IAdLoadListener listener, final long startTime) {
        executor.execute(() -> {
            // Cells are tried in config order; after the first one loads, the remaining cells are
            // never created.
            for (AdCell adCell : adSceneConfig.getAdCells()) {
                Ad ad = AdFactory.createAd(adSceneConfig.getAdScene(), adCell, listener);
                // Cells the factory cannot build, such as an unknown platform or a banner scene
                // without banner callbacks, are skipped without checking the timeout.
                if (ad == null) {
                    continue;
                }

                // checking if scene timeout is set
                final boolean isTimeoutSet = adSceneConfig.getOpenTimeout() > 0;
                final long currentTime = System.currentTimeMillis();
                // The remaining budget is recomputed for each cell, so a later cell gets only what
                // earlier ones left: openTimeout 5000 ms with 3500 ms already used leaves 1500 ms.
                final long timeout = adSceneConfig.getOpenTimeout() - (currentTime - startTime);
                if (isTimeoutSet && timeout <= 0) {
                    listener.onAdFailedToLoad(null, "ads load timeout");
                    return;
                }

                boolean loaded = false;
                try {
                    if (isTimeoutSet) {
                        loaded = ad.load().get(timeout, TimeUnit.MILLISECONDS);
                    } else {
                        loaded = ad.load().get();
                    }
                } catch (TimeoutException e) {
                    ad.release();
                    listener.onAdFailedToLoad(null, "ads load timeout");
                    return;
                } catch (ExecutionException | InterruptedException e) {
                    Log.e(TAG, "ads load error: " + e);
                }

                // The loaded ad is not released; it passes to the listener, which owns it from
                // here.
                if (loaded) {
                    listener.onAdLoaded(ad);
                    return;
                }
                ad.release();
            }
            // Reached when every cell was skipped or failed, and also when the scene has no cells.
            listener.onAdFailedToLoad(null, "all ads fail to load");
        });
    }

    public void setActivity(Activity activity) {
        activityWeakReference = new WeakReference<>(activity);
    }

    /**
     * setActivity must have been called first, since the reference field starts null.
     */
    public Activity getActivity() {
        return activityWeakReference.get();
    }

    /**
     * True once every counted platform has reported, whether it succeeded, failed or timed out.
     * Before initializeSdks sets the count, both sides are zero, so this is also true then.
     */
    public boolean isInitialized() {
        return sdkInitializationStatusHashMap.size() == initializeSdkCount;
    }

    /**
     * Returns the first top or bottom banner scene in config order, or null when there is no
     * config or no banner scene.
     */
    public AdScene getBannerAdScene() {
        if (adConfig == null) {
            return null;
        }

        for (AdSceneConfig sceneConfig : adConfig.getSceneConfigs()) {
            if (sceneConfig.getAdScene() == AdScene.AD_SCENE_BANNER_TOP || sceneConfig.getAdScene() == AdScene.AD_SCENE_BANNER_BOTTOM) {
               return sceneConfig.getAdScene();
            }
        }
        return null;
    }

    @Override
    public void onSdkComplete(@NonNull AdPlatform adPlatform) {
        sdkInitializationStatusHashMap.put(adPlatform, SdkInitializationStatus.SUCCESS);
        if (sdkInitializationStatusHashMap.size() == initializeSdkCount) {
            Log.i(TAG, "mediation sdk initialized");
            listener.onComplete(sdkInitializationStatusHashMap);
        }

        if (sdkListener != null) {
            sdkListener.onSdkComplete(adPlatform);
        }
    }

    @Override
    public void onSdkFailed(@NonNull AdPlatform adPlatform, @Nullable String message) {
        sdkInitializationStatusHashMap.put(adPlatform, SdkInitializationStatus.FAILED);
        if (sdkInitializationStatusHashMap.size() == initializeSdkCount) {
            Log.i(TAG, "mediation sdk initialized (1)");
            listener.onComplete(sdkInitializationStatusHashMap);
        }

        if (sdkListener != null) {
            sdkListener.onSdkFailed(adPlatform, message);
        }
    }

    @Override
    public void onSdkTimeout(@NonNull AdPlatform adPlatform) {
        sdkInitializationStatusHashMap.put(adPlatform, SdkInitializationStatus.TIMEOUT);
        if (sdkInitializationStatusHashMap.size() == initializeSdkCount) {
            Log.i(TAG, "mediation sdk initialized (2)");
            listener.onComplete(sdkInitializationStatusHashMap);
        }

        if (sdkListener != null) {
            sdkListener.onSdkTimeout(adPlatform);
        }
    }
}
