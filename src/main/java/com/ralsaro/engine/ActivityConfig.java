/*
 * A plain settings holder with public fields and no behaviour. EngineActivity reads
 * AllowInterstitialAd, mAllowVideoAd and mAllowBannerAd to choose which ad handlers to create, and
 * mLandscapeOriented to set the screen orientation.
 */
package com.ralsaro.engine;

/**
 * The game's settings, filled by com.ralsaro.game.AppConfig.CreateConfig().
 */
public class ActivityConfig {
    public String[] sIAPFeatures;
    public String[] sIAPConsumables;
    public String Base64PublicKey;
    public boolean DebugVersion;
    public String PackageName;
    public String NotificationTitle;
    public boolean AllowInterstitialAd;
    public boolean mLandscapeOriented;
    public String ChartboostId;
    public String ChartboostSignature;
    public String VungleAppId;
    public String VunglePlacementId;
    public boolean mAllowVideoAd;
    public boolean mAllowBannerAd;
    public String MoPubID;
    public String TapjoyAppId;
    /**
     * Each pair maps the game's own name for an item to the remote service's id.
     */
    public EngineActivity.IdPair[] TapjoyIds;
    public String AdmobId;
    public String[] TimeLeaderBoards;
    public EngineActivity.IdPair[] GoogleLeaderboardIds;
    public EngineActivity.IdPair[] GoogleAchievementIds;
    public int NotificationIconResource;
    public int NotificationSoundResource;
    public boolean EnableGoogleAnalytics;
}
