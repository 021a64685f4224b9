// A stand-in for the Vungle SDK banners, not the SDK: only the members this project calls. Loads
// follow the rules of Vungle.loadAd; a loaded banner is playable at the size it was loaded for.
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Banners {
    static final Set<String> loaded = ConcurrentHashMap.newKeySet();

    public static void loadBanner(String id, BannerAdConfig config, LoadAdCallback callback) {
        Vungle.answerLoad(id, Vungle.loadError(id), loaded, id + "/" + config.getAdSize(), callback);
    }

    public static boolean canPlayAd(String id, AdConfig.AdSize size) {
        return Vungle.initialized && loaded.contains(id + "/" + size);
    }

    /** Uses up the loaded banner; null (and onError later) when none is playable. */
    public static VungleBanner getBanner(String id, BannerAdConfig config, PlayAdCallback callback) {
        if (!canPlayAd(id, config.getAdSize())) {
            Vungle.post(() -> callback.onError(id, new VungleException("banner is not playable")));
            return null;
        }
        loaded.remove(id + "/" + config.getAdSize());
        return new VungleBanner(Vungle.app, id, callback);
    }
}
