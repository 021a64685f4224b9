// A stand-in for the Google Sign-In SDK's account (not the SDK).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps only id, name and scopes, unlike the SDK's account.
 */
public class GoogleSignInAccount
{
    private final String id;
    private final String displayName;
    final Set<Scope> scopes = new HashSet<>();

    GoogleSignInAccount(String id, String displayName, String[] scopeUris)
    {
        this.id = id;
        this.displayName = displayName;
        if (scopeUris != null)
            for (String uri : scopeUris)
                scopes.add(new Scope(uri));
    }

    public String getId()
    {
        return id;
    }

    public String getDisplayName()
    {
        return displayName;
    }
}
