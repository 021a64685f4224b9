// A stand-in for the Vungle SDK, not the SDK: only the members this project calls. Results arrive
// later on the main thread. State is per "process": init with another Application starts from
// fresh state; tests may also reset the public fields.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Vungle {
    public enum Consent { OPTED_IN, OPTED_OUT }

    /** Set only by tests: every load fails with no fill. */
    public static boolean noFill;
    public static Context app;
    public static volatile boolean initialized;
    /** Placements loaded and not yet played. */
    public static final Set<String> playable = ConcurrentHashMap.newKeySet();
    public static boolean playing;
    /** What the consent calls sent. */
    public static Consent consent, ccpaStatus;
    public static String consentMessageVersion;

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void init(String appId, Context context, InitCallback callback) {
        if (context.getApplicationContext() != app) {
            app = context.getApplicationContext();
            initialized = playing = false;
            playable.clear();
            Banners.loaded.clear();
            consent = ccpaStatus = null;
            consentMessageVersion = null;
        }
        post(() -> {
            if (appId.isEmpty()) {
                callback.onError(new VungleException("app id is empty"));
            } else {
                initialized = true;
                callback.onSuccess();
            }
        });
    }

    static String loadError(String id) {
        return !initialized ? "Vungle is not initialized"
                : id.isEmpty() ? "empty placement id" : noFill ? "no fill" : null;
    }

    static void answerLoad(String id, String error, Set<String> into, String key, LoadAdCallback callback) {
        post(() -> {
            if (error == null) {
                into.add(key);
                callback.onAdLoad(id);
            } else {
                callback.onError(id, new VungleException(error));
            }
        });
    }

    public static void loadAd(String id, LoadAdCallback callback) {
        answerLoad(id, loadError(id), playable, id, callback);
    }

    public static boolean canPlayAd(String id) {
        return initialized && playable.contains(id);
    }

    /**
     * Uses up the loaded ad: onAdStart, onAdViewed, then in a later message onAdRewarded (only for
     * a rewarded placement, one whose id contains "reward"), onAdEnd(id, true, false), onAdEnd(id).
     */
    public static void playAd(String id, AdConfig config, PlayAdCallback callback) {
        String error = !initialized ? "Vungle is not initialized"
                : playing ? "already playing another ad"
                : !playable.remove(id) ? "placement is not playable" : null;
        if (error != null) {
            post(() -> callback.onError(id, new VungleException(error)));
            return;
        }
        playing = true;
        post(() -> {
            callback.onAdStart(id);
            callback.onAdViewed(id);
            post(() -> {
                playing = false;
                if (id.toLowerCase().contains("reward")) callback.onAdRewarded(id);
                callback.onAdEnd(id, true, false);
                callback.onAdEnd(id);
            });
        });
    }

    public static void updateConsentStatus(Consent status, String consentMessageVersion) {
        consent = status;
        Vungle.consentMessageVersion = consentMessageVersion;
    }

    public static void updateCCPAStatus(Consent status) {
        ccpaStatus = status;
    }
}
