// A stand-in for the Google Sign-In SDK (not the SDK): remembers in memory the account last signed in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;

public final class GoogleSignIn
{
    private static Context app;
    static GoogleSignInAccount last;

    // Another application means another install: its sign-in state starts empty.
    private static void use(Context context)
    {
        if (app != context.getApplicationContext())
        {
            app = context.getApplicationContext();
            last = null;
        }
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options)
    {
        use(activity);
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context)
    {
        use(context);
        return last;
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes)
    {
        return account != null && account.scopes.containsAll(Arrays.asList(scopes));
    }

    // The sign-in screen's result: the picked account's "id" and "name" extras, none when cancelled.
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data)
    {
        if (data == null || data.getStringExtra("id") == null)
            return Tasks.forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        last = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("name"),
                data.getStringArrayExtra("scopes"));
        return Tasks.forResult(last);
    }
}
