// A stand-in for the Play Games SDK's leaderboard score (not the SDK).
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore
{
    private final Player holder;
    private final long score;
    private final long rank;

    // Made by the stand-in's LeaderboardsClient.
    public LeaderboardScore(Player holder, long score, long rank)
    {
        this.holder = holder;
        this.score = score;
        this.rank = rank;
    }

    public Player getScoreHolder()
    {
        return holder;
    }

    public long getRawScore()
    {
        return score;
    }

    public String getDisplayScore()
    {
        return String.valueOf(score);
    }

    public long getRank()
    {
        return rank;
    }

    public String getDisplayRank()
    {
        return String.valueOf(rank);
    }
}
