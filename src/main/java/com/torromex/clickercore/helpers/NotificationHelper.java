/*
 * Builds and immediately posts a single system notification from the arguments in one static call,
 * keeping no state between calls. The notification is assembled with Notification.Builder, set to
 * open the app's launcher activity when tapped and to dismiss itself, then turned into a
 * Notification by the method that suits the running API level. Its defaults are set last, and it
 * is handed to NotificationManager under the caller's id.
 */
package com.torromex.clickercore.helpers;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;

public final class NotificationHelper {
    private NotificationHelper()
    {
        new AssertionError("Don't create NotificationHelper object");
    }

    /**
     * NewApi is suppressed because Builder.build() needs Jelly Bean, and the version check below
     * keeps older devices on getNotification().
     */
    @SuppressLint("NewApi")
    public static void notify(
            int notificationId,
            Context context,
            Intent intent,
            int defaults,
            long millisecondOffset,
            int smallIcon,
            int largeIcon,
            String contentText,
            String contentTicker,
            String contentTitle) {
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Resources res = context.getResources();
        Notification.Builder builder = new Notification.Builder(context);

        long currentTime = System.currentTimeMillis();
        builder.setContentIntent(contentIntent)
                .setSmallIcon(smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(res, largeIcon))
                .setTicker(contentTicker)
                .setWhen(currentTime + millisecondOffset)
                .setAutoCancel(true)
                .setContentTitle(contentTitle)
                .setContentText(contentText);

        // Get an Intent for the activity of our app
        Intent nIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, nIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        Notification notification;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.getNotification();
        } else {
            notification = builder.build();
        }
        // Set after building so these default sound, vibration or light flags land on the final
        // Notification object.
        notification.defaults = defaults;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);

        // Posting with an id already in use replaces that earlier notification.
        notificationManager.notify(notificationId, notification);
    }
}
