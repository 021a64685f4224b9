package com.ralsaro.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.ralsaro.carsone.BuildConfig;
import com.ralsaro.game.AppConfig;

import java.io.File;

/**
 * The game screen: a GLSurfaceView whose GameRenderer drives the native engine, and the services
 * (ads, Play Games) that the engine calls. The first frame starts the services.
 */
public class EngineActivity extends Activity {
    public static ActivityConfig mConfig = AppConfig.CreateConfig();

    private static EngineActivity instance;

    /**
     * Whether an ad was shown, and whether it was a video watched to its end. The renderer polls
     * them after each frame, reports them to the engine and resets them.
     */
    private static boolean adShown, videoAdSuccessfulView;

    private GLSurfaceView mGLView;

    private Handler mJobHandler;

    AdmobHandler mAdmobHandler;

    VungleHandler mVungleHandler;

    GoogleGame mGoogleGame;

    /**
     * Pairs the game's own name for an item, e.g. a leaderboard, with the remote service's id.
     */
    public static class IdPair {
        public String gameId;
        public String apiId;

        public IdPair(String gameId, String apiId) {
            this.gameId = gameId;
            this.apiId = apiId;
        }
    }

    public static EngineActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        mConfig = AppConfig.CreateConfig();
        mJobHandler = new Handler(Looper.getMainLooper());
        setRequestedOrientation(isLandscapeOriented() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        System.loadLibrary("game");

        mGLView = new GLSurfaceView(this);
        mGLView.setEGLContextClientVersion(2);
        // GameRenderer allows one surface creation per process, so the context outlives a pause.
        mGLView.setPreserveEGLContextOnPause(true);
        mGLView.setRenderer(new GameRenderer(this));
        setContentView(mGLView);
        // The first frame starts the services, on the main thread.
        GameRenderer.callInitServices = true;
    }

    /**
     * Creates the services that the config allows. No consent source exists, so the ad SDKs get
     * none.
     */
    public void initServices() {
        if (mConfig.AllowInterstitialAd) {
            mAdmobHandler = new AdmobHandler(this, this, mConfig.AdmobId, "",
                    mConfig.mAllowBannerAd ? mConfig.AdmobId : "", false);
        }
        if (mConfig.mAllowVideoAd) {
            mVungleHandler = new VungleHandler(this, mConfig.VungleAppId, "", mConfig.VunglePlacementId, false);
        }
        mGoogleGame = new GoogleGame(this, mConfig.GoogleLeaderboardIds, mConfig.GoogleAchievementIds);
    }

    public boolean isLandscapeOriented() {
        return mConfig.mLandscapeOriented;
    }

    public Handler getJobHandler() {
        return mJobHandler;
    }

    /**
     * The main expansion file (main.VERSION.PACKAGE.obb in the app's OBB folder), or "" when it
     * is not there.
     */
    public static String getMainExpansionAPKFileName() {
        File obb = new File(instance.getObbDir(),
                "main." + BuildConfig.VERSION_CODE + "." + instance.getPackageName() + ".obb");
        return obb.exists() ? obb.getAbsolutePath() : "";
    }

    public static void exit() {
        instance.finish();
        Process.killProcess(Process.myPid());
    }

    public static void alertSmallResolution() {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(instance)
                        .setMessage("Your screen resolution is too small to play this game.")
                        .setPositiveButton("OK", null)
                        .show();
            }
        });
    }

    public static boolean WasAdShown() {
        return adShown;
    }

    public static boolean WasVideoAdSuccesfulView() {
        return videoAdSuccessfulView;
    }

    public static void resetVideoAdShown() {
        adShown = false;
        videoAdSuccessfulView = false;
    }

    public static native void nativePlayerAuthorized();
    public static native void nativeAdVideoShown();
    public static native void nativeAdVideoCanceled();

    public static void Admob_cacheInterstitial() {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mAdmobHandler != null) {
                    instance.mAdmobHandler.cacheInterstitial();
                }
            }
        });
    }

    public static void Admob_cacheRewardedVideo() {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mAdmobHandler != null) {
                    instance.mAdmobHandler.cacheRewardedVideo();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mGoogleGame != null) {
            mGoogleGame.onActivtityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mGoogleGame != null) {
            mGoogleGame.onStart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLView.onResume();
        if (mAdmobHandler != null) {
            mAdmobHandler.onResume();
        }
        if (mVungleHandler != null) {
            mVungleHandler.onResume();
        }
        if (mGoogleGame != null) {
            mGoogleGame.onResume();
        }
    }

    @Override
    protected void onPause() {
        mGLView.onPause();
        if (mAdmobHandler != null) {
            mAdmobHandler.onPause();
        }
        if (mVungleHandler != null) {
            mVungleHandler.onPause();
        }
        if (mGoogleGame != null) {
            mGoogleGame.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (mGoogleGame != null) {
            mGoogleGame.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mAdmobHandler != null) {
            mAdmobHandler.onDestroy();
        }
        if (mVungleHandler != null) {
            mVungleHandler.onDestroy();
        }
        if (mGoogleGame != null) {
            mGoogleGame.onDestroy();
        }
        super.onDestroy();
    }
}
