/*
 * Starts the Vungle manager, then loads two banners for the same cell. It checks that the first
 * load resolves true with a showable view. For the second, the SDK's flag is cleared while the
 * load is still queued; the load must then resolve false and show nothing.
 */
package com.dorvabex.waterfall.sdk.mediation.vungle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvabex.waterfall.sdk.config.AdCell;
import com.dorvabex.waterfall.sdk.listeners.IBannerAdListener;
import com.dorvabex.waterfall.sdk.listeners.ISdkInitializationListener;
import com.google.common.util.concurrent.ListenableFuture;
import com.vungle.warren.Vungle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class VungleBannerAdTest {

    /**
     * A listener that does nothing: every call returns null, which a void method simply discards.
     */
    private static <T> T quiet(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> null));
    }

    @Test
    public void aLoadedBannerThatCanNotPlayIsNoFill() throws Exception {
        VungleManager.getInstance().initialize(RuntimeEnvironment.getApplication(), "app-1", quiet(ISdkInitializationListener.class), 0);
        // Runs the work that initialize posted to the main looper, so the manager has started
        // before any banner loads.
        shadowOf(Looper.getMainLooper()).idle();
        AdCell cell = new AdCell().fromJson("{\"adPlatform\":2,\"adID\":\"v\",\"placementID\":\"BANNER-1\"}");
        VungleBannerAd first = new VungleBannerAd(cell, quiet(IBannerAdListener.class));
        ListenableFuture<Boolean> load = first.load();
        // The future resolves only when the queued load work runs, so the looper is idled before
        // get blocks on it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(load.get());
        assertNotNull(first.show());

        VungleBannerAd second = new VungleBannerAd(cell, quiet(IBannerAdListener.class));
        load = second.load();
        // The flag is cleared after load() is called but before the looper runs the queued work.
        // This makes only the second banner's outcome depend on it.
        Vungle.initialized = false; // the SDK reports the load, but can't play what it loaded
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(load.get());
        assertNull(second.show());
    }
}
