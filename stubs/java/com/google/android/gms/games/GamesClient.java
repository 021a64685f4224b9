// A stand-in for the Play Games SDK's games client (not the SDK).
package com.google.android.gms.games;

import android.view.View;

public class GamesClient
{
    // The stand-in draws no popups.
    public void setViewForPopups(View view)
    {
    }
}
