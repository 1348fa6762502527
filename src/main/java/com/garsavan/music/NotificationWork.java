/*
 * Starts and stops MusicService by sending it action intents, and owns the notification channel
 * its notification posts to. CreateChanel must run first because it stores the context the other
 * methods use. Once the close button sets closedByUser, StartService does nothing.
 */
package com.garsavan.music;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

class NotificationWork {
    static NotificationChannel channel;
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    private static Intent intentService;
    private static NotificationManager notificationManager;
    /**
     * Set by MusicService.ControlClose; StartService checks it before anything else.
     */
    static boolean closedByUser = false;

    static void StartService() {
        if (NotificationWork.closedByUser) return;
        // The intent is kept between calls, so StopService can tell whether a start was ever sent.
        if (intentService == null) intentService = new Intent(context,
                MusicService.class);
        intentService
                .setAction("com.nkdroid.alertdialog.action.startforeground");
        context.startService(intentService);
    }

    /**
     * The stop action is delivered to onStartCommand, which stops the service; with no service
     * started nothing is sent. Clearing the intent makes the next start build a fresh one.
     */
    static void StopService() {
        if (intentService != null) {
            intentService
                    .setAction("com.nkdroid.alertdialog.action.stopforeground");
            context.startService(intentService);
        }
        intentService = null;
        DestroyChanel();
    }


    /**
     * Only Android 8.0 and later have channels; deleting the channel also removes notifications
     * posted to it.
     */
    private static void DestroyChanel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                null != notificationManager) {
            notificationManager.deleteNotificationChannel("04091994");
        }

    }

    static void CreateChanel(Context context) {
        NotificationWork.context = context;
        // Before Android 8.0 only the context is stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel("04091994", "chiba_channel", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("chiba_channel_descr");
            notificationManager = NotificationWork.context.getSystemService(NotificationManager.class);
            if (null != notificationManager) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }
}
