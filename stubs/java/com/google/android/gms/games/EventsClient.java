// A stand-in for the Play Games SDK's events client (not the SDK); the project calls none of its members.
package com.google.android.gms.games;

public class EventsClient
{
}
