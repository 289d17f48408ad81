/*
 * Shows and updates one ongoing download notification with a percentage in its text.
 * showNotification must run first, because it fetches the NotificationManager that updateProgress
 * and cancelNotification use. Each later call rebuilds the same builder and re-posts under the
 * same id, replacing the previous notification.
 */
package com.lantalia.videodownloaderplus;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

public class ProgressNotifier {
    private NotificationManager notificationManager;
    private Notification notification;
    private CharSequence title;
    private Context context;
    /**
     * Every instance posts under id 1, so two notifiers replace each other's notification.
     */
    private int notificationId = 1;
    private NotificationCompat.Builder builder;
    private PendingIntent contentIntent;

    public ProgressNotifier(Context context) {
        this.context = context;
        builder = new NotificationCompat.Builder(this.context);
    }

    public void cancelNotification() {
        // Throws a NullPointerException if showNotification has not yet set notificationManager.
        notificationManager.cancel(notificationId);
    }

    public void showNotification(String title) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.title = title;
        // The content intent wraps an empty Intent.
        contentIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        builder.setContentTitle(this.title);
        builder.setContentText("0% complete");
        builder.setContentIntent(this.contentIntent);
        builder.setOngoing(true);
        builder.setWhen(System.currentTimeMillis());
        // Keeps repeated progress updates from alerting the user again.
        builder.setOnlyAlertOnce(true);
        this.notification = this.builder.build();
        this.notificationManager.notify(this.notificationId, this.notification);
    }

    public void updateProgress(int progress) {
        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        builder.setContentTitle(this.title);
        // For progress 42 the text reads "42% complete"; the value is shown as given, without
        // clamping.
        builder.setContentText(String.valueOf(progress) + "% complete");
        builder.setContentIntent(this.contentIntent);
        builder.setWhen(System.currentTimeMillis());
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        this.notification = this.builder.build();
        this.notificationManager.notify(this.notificationId, this.notification);
    }
}
