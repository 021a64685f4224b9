/*
 * Checks that a server config survives the write-read cycle that the cache uses, and which
 * unusable parts fromJson keeps or drops.
 */
package com.dorvabex.waterfall.sdk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {

    @Test
    public void serverConfigRoundTripsThroughTheCacheAndDropsUnusableParts() {
        // Platform 9 is unknown, so it is kept as AD_SOURCE_INVALID. The second cell lacks
        // adPlatform, so AdCell.fromJson gives null and the cell is dropped. Scene 1 has no
        // adCells.
        String server = "{\"platformConfigs\":[{\"adPlatform\":2,\"appId\":\"v\"},{\"adPlatform\":9,\"appId\":\"x\"}],"
                + "\"sceneConfigs\":[{\"adScene\":3,\"adCells\":[{\"adPlatform\":1,\"adID\":\"u1\",\"placementID\":\"Banner\"},{\"adID\":\"no platform\"}]},"
                + "{\"adScene\":1}]}";
        AdConfig config = new AdConfig().fromJson(server);
        String cached = config.toJson(config);
        AdConfig back = new AdConfig().fromJson(cached);
        // Parsing the cached text and writing it again gives identical text, so the cached form is
        // stable.
        assertEquals(cached, back.toJson(back));

        assertEquals(AdPlatform.AD_SOURCE_VUNGLE, back.getPlatformConfigs().get(0).getAdPlatform());
        assertEquals("v", back.getPlatformConfigs().get(0).getAppId());
        // An unknown platform keeps its place in the list rather than being dropped.
        assertEquals(AdPlatform.AD_SOURCE_INVALID, back.getPlatformConfigs().get(1).getAdPlatform());
        // A scene without cells and a cell without a platform are dropped.
        assertEquals(1, back.getSceneConfigs().size());
        AdSceneConfig scene = back.getSceneConfigs().get(0);
        assertEquals(AdScene.AD_SCENE_BANNER_BOTTOM, scene.getAdScene());
        assertEquals(1, scene.getAdCells().size());
        AdCell cell = scene.getAdCells().get(0);
        assertEquals(AdPlatform.AD_SOURCE_UNITY, cell.getAdPlatform());
        assertEquals("u1", cell.getAdID());
        assertEquals("Banner", cell.getPlacementID());

        // Non-JSON text, such as an error page in place of the config, yields null rather than an
        // empty config.
        assertNull(new AdConfig().fromJson("<html>unavailable</html>"));
    }
}
