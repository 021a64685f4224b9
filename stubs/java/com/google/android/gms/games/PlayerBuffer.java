// A stand-in for the Play Games SDK's player buffer (not the SDK).
package com.google.android.gms.games;

import java.util.List;

public class PlayerBuffer
{
    private final List<Player> players;

    PlayerBuffer(List<Player> players)
    {
        this.players = players;
    }

    public int getCount()
    {
        return players.size();
    }

    public Player get(int i)
    {
        return players.get(i);
    }

    public void release()
    {
    }
}
