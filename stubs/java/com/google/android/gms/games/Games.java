// A stand-in for the Play Games SDK (not the SDK): keeps in memory the players that connected
// through it and their scores; answers later on the main thread like the service.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Games
{
    private static Context app;
    static final Map<String, Player> players = new LinkedHashMap<>();
    // leaderboard id -> player id -> best score
    static final Map<String, Map<String, Long>> scores = new HashMap<>();

    // Another application means another install: what the previous one knew is gone.
    private static Player connect(Activity activity, GoogleSignInAccount account)
    {
        // All stores clear when the application changes, as for a new install; the real service
        // keeps scores and achievements server-side.
        if (app != activity.getApplicationContext())
        {
            app = activity.getApplicationContext();
            players.clear();
            scores.clear();
            AchievementsClient.steps.clear();
            AchievementsClient.unlocked.clear();
            PlayersClient.sharingAllowed = false;
        }
        // The player ID reuses the account ID; the real service issues its own, separate player
        // ID.
        Player player = new Player(account.getId(), account.getDisplayName());
        players.put(player.getPlayerId(), player);
        return player;
    }

    static <T> Task<T> later(final T result, final Exception error)
    {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null)
                source.setException(error);
            else
                source.setResult(result);
        });
        return source.getTask();
    }

    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account)
    {
        connect(activity, account);
        return new GamesClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account)
    {
        return new AchievementsClient(connect(activity, account));
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account)
    {
        return new LeaderboardsClient(connect(activity, account));
    }

    public static EventsClient getEventsClient(Activity activity, GoogleSignInAccount account)
    {
        connect(activity, account);
        return new EventsClient();
    }

    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account)
    {
        return new PlayersClient(activity, connect(activity, account));
    }
}
