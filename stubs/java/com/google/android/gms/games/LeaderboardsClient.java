// A stand-in for the Play Games SDK's leaderboards client (not the SDK): keeps each player's best
// score; public tables rank all players, friends tables the player and the friends.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardsClient
{
    public static class LeaderboardScores
    {
        private final LeaderboardScoreBuffer buffer;

        LeaderboardScores(List<LeaderboardScore> scores)
        {
            buffer = new LeaderboardScoreBuffer(scores);
        }

        public LeaderboardScoreBuffer getScores()
        {
            return buffer;
        }

        /**
         * Does nothing, whereas the SDK's release frees the buffer's data.
         */
        public void release()
        {
        }
    }

    private final Player player;

    LeaderboardsClient(Player player)
    {
        this.player = player;
    }

    public void submitScore(String id, long score)
    {
        // Always keeps the higher score; real leaderboards can be set so a lower score is better.
        Games.scores.computeIfAbsent(id, k -> new HashMap<>()).merge(player.getPlayerId(), score, Math::max);
    }

    public Task<Intent> getLeaderboardIntent(String id)
    {
        return Games.later(new Intent("games.SHOW_LEADERBOARD").putExtra("leaderboardId", id), null);
    }

    public Task<Intent> getAllLeaderboardsIntent()
    {
        return Games.later(new Intent("games.SHOW_ALL_LEADERBOARDS"), null);
    }

    /**
     * timeSpan is ignored here, while the real SDK loads daily, weekly or all-time scores as
     * asked.
     */
    public Task<AnnotatedData<LeaderboardScores>> loadTopScores(String id, int timeSpan, int collection, int maxResults)
    {
        List<LeaderboardScore> ranked = ranked(id, collection);
        return answer(ranked.subList(0, Math.min(maxResults, ranked.size())));
    }

    // A window of maxResults rows around the player's own row; empty while the player has no score.
    public Task<AnnotatedData<LeaderboardScores>> loadPlayerCenteredScores(String id, int timeSpan, int collection,
            int maxResults)
    {
        List<LeaderboardScore> ranked = ranked(id, collection);
        int me = 0;
        while (me < ranked.size() && !ranked.get(me).getScoreHolder().getPlayerId().equals(player.getPlayerId()))
            me++;
        if (me == ranked.size())
            return answer(ranked.subList(0, 0));
        int from = Math.max(0, Math.min(me - maxResults / 2, ranked.size() - maxResults));
        return answer(ranked.subList(from, Math.min(ranked.size(), from + maxResults)));
    }

    private Task<AnnotatedData<LeaderboardScores>> answer(List<LeaderboardScore> rows)
    {
        return Games.later(new AnnotatedData<>(new LeaderboardScores(new ArrayList<>(rows))), null);
    }

    // Best score first, rank 1 upwards; all-time only.
    private List<LeaderboardScore> ranked(String id, int collection)
    {
        List<Map.Entry<String, Long>> rows = new ArrayList<>();
        Map<String, Long> table = Games.scores.get(id);
        if (table != null)
            for (Map.Entry<String, Long> row : table.entrySet())
                if (collection == LeaderboardVariant.COLLECTION_PUBLIC || PlayersClient.sharingAllowed
                        || row.getKey().equals(player.getPlayerId()))
                    rows.add(row);
        rows.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<LeaderboardScore> ranked = new ArrayList<>();
        for (Map.Entry<String, Long> row : rows)
            ranked.add(new LeaderboardScore(Games.players.get(row.getKey()), row.getValue(), ranked.size() + 1));
        return ranked;
    }
}
