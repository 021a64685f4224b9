// A stand-in for the Play Games SDK's leaderboard variant constants (not the SDK).
package com.google.android.gms.games.leaderboard;

public interface LeaderboardVariant
{
    int TIME_SPAN_ALL_TIME = 2;
    int COLLECTION_PUBLIC = 0;
    int COLLECTION_FRIENDS = 3;
}
