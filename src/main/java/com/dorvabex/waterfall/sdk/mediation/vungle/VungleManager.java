/*
 * Starts the Vungle SDK through a single shared instance and reports the outcome to an
 * ISdkInitializationListener. An optional timeout posts onSdkTimeout on a Handler. Success or
 * error clears that handler's pending messages before reporting to the listener.
 */
package com.dorvabex.waterfall.sdk.mediation.vungle;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.dorvabex.waterfall.sdk.config.AdPlatform;
import com.dorvabex.waterfall.sdk.listeners.ISdkInitializationListener;
import com.vungle.warren.InitCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

public class VungleManager {

    private static final String TAG = "VungleManager";

    private final AdPlatform adPlatform = AdPlatform.AD_SOURCE_VUNGLE;
    /**
     * Created on the first getInstance() call and reused by every later call.
     */
    private static VungleManager instance;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the instance, and
     * timeout callbacks run on that thread.
     */
    private final Handler timer = new Handler();

    public static VungleManager getInstance() {
        if (instance == null) {
            instance = new VungleManager();
        }
        return instance;
    }

    public void initialize(Context context, String appId, ISdkInitializationListener listener, long timeout) {
        // An empty app id fails at once, before any timer is armed or the SDK is called.
        if (appId.isEmpty()) {
            listener.onSdkFailed(adPlatform, "app_id is empty");
            return;
        }
        // A timeout of zero or less disables it; for example, 5000 posts onSdkTimeout after 5000
        // ms unless a result arrives first.
        if (timeout > 0) {
            timer.postDelayed(() -> listener.onSdkTimeout(adPlatform), timeout);
        }

        Vungle.init(appId, context, new InitCallback() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "Vungle initialize complete");
                // removeCallbacksAndMessages(null) drops every pending message on this shared
                // handler, including timeouts posted by earlier initialize() calls.
                timer.removeCallbacksAndMessages(null);
                listener.onSdkComplete(adPlatform);
            }

            @Override
            public void onError(VungleException throwable) {
                Log.e(TAG, "Vungle initialize failed. error: " + throwable);
                timer.removeCallbacksAndMessages(null);
                listener.onSdkFailed(adPlatform, throwable.getLocalizedMessage());
            }

            // Auto-cache notifications are ignored.
            @Override
            public void onAutoCacheAdAvailable(String placementId) {

            }
        });
    }
}
