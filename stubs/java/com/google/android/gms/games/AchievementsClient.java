// A stand-in for the Play Games SDK's achievements client (not the SDK).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AchievementsClient
{
    // What reached the service, keyed "playerId/achievementId".
    public static final Map<String, Integer> steps = new HashMap<>();
    public static final Set<String> unlocked = new HashSet<>();

    private final Player player;

    AchievementsClient(Player player)
    {
        this.player = player;
    }

    // An incremental achievement keeps at least the given steps.
    public void setSteps(String id, int numSteps)
    {
        steps.merge(player.getPlayerId() + "/" + id, numSteps, Math::max);
    }

    public void unlock(String id)
    {
        unlocked.add(player.getPlayerId() + "/" + id);
    }

    public Task<Intent> getAchievementsIntent()
    {
        return Games.later(new Intent("games.SHOW_ACHIEVEMENTS"), null);
    }
}
