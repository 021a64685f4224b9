// A stand-in for the Google Sign-In SDK's status codes (not the SDK).
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInStatusCodes
{
    public static final int SIGN_IN_FAILED = 12500;
    public static final int SIGN_IN_CANCELLED = 12501;
    public static final int SIGN_IN_CURRENTLY_IN_PROGRESS = 12502;
}
