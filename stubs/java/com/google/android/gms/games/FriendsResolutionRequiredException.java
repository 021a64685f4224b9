// A stand-in for the Play Games SDK's friends-consent exception (not the SDK); its resolution is the consent screen.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;

public class FriendsResolutionRequiredException extends ResolvableApiException
{
    FriendsResolutionRequiredException(Status status)
    {
        super(status);
    }
}
