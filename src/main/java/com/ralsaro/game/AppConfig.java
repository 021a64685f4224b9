/*
 * Builds the game's settings in a single static call. It creates an ActivityConfig and fills it
 * with store product ids, ad and service keys, leaderboard and achievement pairs, notification
 * resources and feature flags, then returns it. No state is kept between calls.
 */
package com.ralsaro.game;

import android.os.Build;

import com.ralsaro.engine.ActivityConfig;
import com.ralsaro.engine.EngineActivity;
import com.ralletro.delegate.R;

public class AppConfig {
    /**
     * Needs no instance. Every value is fixed in code except the notification icon, which depends
     * on the API level the app runs on.
     */
    public static ActivityConfig CreateConfig() {
        ActivityConfig config = new ActivityConfig();
        // The full product id list, with sixteen entries.
        config.sIAPFeatures = new String[]{
            "32secs_shop_coin_pack01",
            "32secs_shop_coin_pack02",
            "32secs_shop_coin_pack03",
            "32secs_shop_coin_pack04",
            "32secs_shop_coin_pack05",
            "32secs_bike_bike01",
            "32secs_bike_bike02",
            "32secs_shop_garage_garage01",
            "32secs_shop_garage_garage02",
            "32secs_shop_utility_boosters",
            "32secs_shop_utility_charger",
            "32secs_shop_utility_coindoubler",
            "32secs_shop_utility_noads",
            "32secs_shop_utility_turbos",
            "32secs_shop_pack_limited_offer",
            "32secs_shop_pack_special_offer"
        };

        // Seven ids, each also in sIAPFeatures: the five coin packs and the two offer packs. The
        // bike, garage and utility ids appear only in the first list.
        config.sIAPConsumables = new String[]{
            "32secs_shop_coin_pack01",
            "32secs_shop_coin_pack02",
            "32secs_shop_coin_pack03",
            "32secs_shop_coin_pack04",
            "32secs_shop_coin_pack05",
            "32secs_shop_pack_limited_offer",
            "32secs_shop_pack_special_offer"
        };

        config.Base64PublicKey = "YOUR_BASE64_PUBLIC_KEY";
        config.DebugVersion = false;

        // default package name
        config.PackageName = "com.ralsaro.carsone";

        // title in status bar
        config.NotificationTitle = "32 secs";

        config.AllowInterstitialAd = true;

        // landscape or portrait
        config.mLandscapeOriented = false;

        /* Ads */

        // Your app id from Chartboost.
        config.ChartboostId = "YOUR_CHARTBOOST_APP_ID";

        // Your app signature from Chartboost.
        config.ChartboostSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";

        // Your app id from Vungle.
        config.VungleAppId = "YOUR_VUNGLE_APP_ID";

        // Your Reward Vungle ID.
        config.VunglePlacementId = "REWARDED-1382396";

        // allow ad with video
        config.mAllowVideoAd = true;

        // allow ad with banner
        config.mAllowBannerAd = false;

        // MoPub ad network ID
        config.MoPubID = "";

        /* TapJoy */
        config.TapjoyAppId = "YOUR_TAPJOY_SDK_KEY";
        // A zero-length array is set here rather than leaving the field null.
        config.TapjoyIds = new EngineActivity.IdPair[]{};

        /* Admob id */
        config.AdmobId = "YOUR_ADMOB_AD_UNIT_ID";

        // This name is kept apart from the GoogleLeaderboardIds pairs and does not match the name
        // in them.
        config.TimeLeaderBoards = new String[]{"mb_time_timeattack"};
        
        // Each IdPair here and in the achievement list below joins a name used in the game with
        // the service id written beside it: one leaderboard and five achievements.
        config.GoogleLeaderboardIds = new EngineActivity.IdPair[]{
                new EngineActivity.IdPair("32secs_bestdistances",                   "CgkIu9-rh6oYEAIQAQ"),
        };

        /* Google Play Game services keys */
        config.GoogleAchievementIds = new EngineActivity.IdPair[]{
                new EngineActivity.IdPair("32secs_pro_speeder",					"CgkIu9-rh6oYEAIQAg"),
                new EngineActivity.IdPair("32secs_bike_collector",                 "CgkIu9-rh6oYEAIQAw"),
                new EngineActivity.IdPair("32secs_dirty_player",                   "CgkIu9-rh6oYEAIQBA"),
                new EngineActivity.IdPair("32secs_adrenalin_junkie",				"CgkIu9-rh6oYEAIQBQ"),
                new EngineActivity.IdPair("32secs_just_getting_started",           "CgkIu9-rh6oYEAIQBg"),
        };

        // API 21 (Lollipop) and later get one drawable, and older versions get the other.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            config.NotificationIconResource = R.drawable.notification_icon;
        } else {
            config.NotificationIconResource = R.drawable.notification_icon_legacy;
        }
        // This is set outside the version check, so every API level uses the same sound resource.
        config.NotificationSoundResource = R.raw.notification_sound;

        /* Analytics */
        config.EnableGoogleAnalytics = false;

        // Each call returns a newly built object, so callers never share one settings instance.
        return config;
    }
}
