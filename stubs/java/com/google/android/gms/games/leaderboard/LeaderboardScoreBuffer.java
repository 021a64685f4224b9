// A stand-in for the Play Games SDK's leaderboard score buffer (not the SDK).
package com.google.android.gms.games.leaderboard;

import java.util.List;

public class LeaderboardScoreBuffer
{
    private final List<LeaderboardScore> scores;

    // Filled by the stand-in's LeaderboardsClient.
    public LeaderboardScoreBuffer(List<LeaderboardScore> scores)
    {
        this.scores = scores;
    }

    public int getCount()
    {
        return scores.size();
    }

    public LeaderboardScore get(int i)
    {
        return scores.get(i);
    }
}
