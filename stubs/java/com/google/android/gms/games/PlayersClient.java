// A stand-in for the Play Games SDK's players client (not the SDK): a player's friends are the
// other players the stand-in knows, once sharing the friends list is allowed.
package com.google.android.gms.games;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class PlayersClient
{
    // The consent screen's outcome: only a test grants it (cleared with a new application).
    public static boolean sharingAllowed;

    private final Activity activity;
    private final Player player;

    PlayersClient(Activity activity, Player player)
    {
        this.activity = activity;
        this.player = player;
    }

    public Task<Player> getCurrentPlayer()
    {
        return Games.later(player, null);
    }

    public Task<AnnotatedData<PlayerBuffer>> loadFriends(int pageSize, boolean forceReload)
    {
        if (!sharingAllowed)
        {
            PendingIntent consent = PendingIntent.getActivity(activity, 0, new Intent("games.SHARE_FRIENDS"),
                    PendingIntent.FLAG_IMMUTABLE);
            return Games.later(null, new FriendsResolutionRequiredException(
                    new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "Friends list sharing not allowed", consent)));
        }
        List<Player> friends = new ArrayList<>();
        for (Player p : Games.players.values())
            if (!p.getPlayerId().equals(player.getPlayerId()) && friends.size() < pageSize)
                friends.add(p);
        return Games.later(new AnnotatedData<>(new PlayerBuffer(friends)), null);
    }
}
