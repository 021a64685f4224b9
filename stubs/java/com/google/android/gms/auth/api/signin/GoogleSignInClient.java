// A stand-in for the Google Sign-In SDK's client (not the SDK).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class GoogleSignInClient
{
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options)
    {
        this.options = options;
    }

    // Answers later on the main thread: the cached account, or SIGN_IN_REQUIRED before anyone signed in.
    public Task<GoogleSignInAccount> silentSignIn()
    {
        final TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        final GoogleSignInAccount account = GoogleSignIn.last;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (account != null)
                source.setResult(account);
            else
                source.setException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        });
        return source.getTask();
    }

    // The sign-in screen; it asks for the options' scopes.
    public Intent getSignInIntent()
    {
        Scope[] scopes = options.getScopeArray();
        String[] uris = new String[scopes.length];
        for (int i = 0; i < scopes.length; i++)
            uris[i] = scopes[i].getScopeUri();
        return new Intent("signin.SIGN_IN").putExtra("scopes", uris);
    }
}
