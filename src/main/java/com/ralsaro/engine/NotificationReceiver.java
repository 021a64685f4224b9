/*
 * Reads the message and sound choice from the intent extras stored under the key constants, builds
 * a notification, and posts it under a new id. Tapping it opens EngineActivity and removes the
 * notification.
 */
package com.ralsaro.engine;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;

/**
 * Posts a notification from the intent extras. The title, icon and sound come from the
 * EngineActivity config, which is in place once that class is loaded.
 */
public class NotificationReceiver extends BroadcastReceiver
{
    public static final String NotificationMessage = "message";
    public static final String NotificationSoundName = "soundName";
    public static final String NotificationUseSound = "useSound";
    /**
     * From Android 8 the system shows a notification only on a channel of the app's.
     */
    public static final String NotificationChannelId = "notifications";
    /**
     * Static, so each notification in this process gets its own id and does not replace an earlier
     * one; it starts at 0 again in a new process.
     */
    private static int mNotificationID = 0;
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String message = intent.getStringExtra(NotificationMessage);
        // A missing extra reads as false, so no sound is set.
        boolean useSound = intent.getBooleanExtra(NotificationUseSound, false);
        String soundName = intent.getStringExtra(NotificationSoundName);
        Log.i("JAVA", "create notification: " + message + " time in millis: " + Calendar.getInstance().getTimeInMillis());

        int resourceId = EngineActivity.mConfig.NotificationIconResource;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannelId)
                .setContentTitle(EngineActivity.mConfig.NotificationTitle)
                .setContentText(message)
                .setSmallIcon(resourceId)
                .setAutoCancel(true);

        // add sound
        if(useSound) {
            int soundResource = EngineActivity.mConfig.NotificationSoundResource;
            if(soundResource != 0)
                builder.setSound(Uri.parse("android.resource://" + EngineActivity.mConfig.PackageName + "/" + soundResource));
            else
                builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        }

        Intent startIntent = new Intent(context, EngineActivity.class);
        // FLAG_IMMUTABLE exists from Android 6; older versions get a one-shot intent instead.
        int pendingIntentFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                PendingIntent.FLAG_IMMUTABLE :
                PendingIntent.FLAG_ONE_SHOT;
        PendingIntent intentBack = PendingIntent.getActivity(context, 0, startIntent, pendingIntentFlags);

        //add reaction
        builder.setContentIntent(intentBack);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so repeating
            // this on each broadcast keeps a single channel.
            notificationManager.createNotificationChannel(new NotificationChannel(NotificationChannelId,
                    EngineActivity.mConfig.NotificationTitle, NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification notification = builder.build();
        // Post-increment: the first notification uses id 0, the next 1, and so on.
        notificationManager.notify(mNotificationID++, notification);
    }
}
