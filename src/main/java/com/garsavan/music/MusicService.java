/*
 * Keeps a custom playback notification in the foreground and routes taps on its buttons back to
 * the player. The shared static remoteViews is created by Theme.EditTheme, wired by ConnectComand
 * with one broadcast PendingIntent per button, and attached to the notification when
 * onStartCommand receives the start action that NotificationWork sends. Each button broadcast
 * reaches its own nested receiver. The player receivers call the matching MainActivity.musicPlayer
 * method and skip the call when no player exists.
 */
package com.garsavan.music;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

public class MusicService extends Service {
    /**
     * Set to the service in onCreate; ConnectComand builds every intent with it.
     */
    @SuppressLint("StaticFieldLeak")
    static Context context;
    static Notification notification;
    /**
     * Recreated by Theme for the day or night layout; onStartCommand attaches whichever instance
     * is current when it builds the notification.
     */
    static RemoteViews remoteViews;
    private static final String LOG_TAG = "MusicService";

    @Override
    public void onCreate() {
        super.onCreate();
        context = MusicService.this;
        ConnectComand();
    }

    /**
     * Does nothing while remoteViews is null, which is why Theme calls it again after creating the
     * views. Every request code is 0, yet each intent names a different receiver class, so the
     * system keeps seven separate PendingIntents instead of reusing one.
     */
    public static void ConnectComand() {
        if (remoteViews == null) return;
        Intent nextIntent = new Intent(context, ControlNext.class);
        nextIntent.putExtra("action", "next");
        PendingIntent pNextIntent = PendingIntent.getBroadcast(context, 0,
                nextIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.notiNext, pNextIntent);

        Intent prevIntent = new Intent(context, ControlPrev.class);
        prevIntent.putExtra("action", "prev");
        PendingIntent pPrevIntent = PendingIntent.getBroadcast(context, 0,
                prevIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.notiPrev, pPrevIntent);

        Intent playpauseIntent = new Intent(context,
                ControlPlayPayse.class);
        playpauseIntent.putExtra("action", "playpause");
        PendingIntent pPlayPauseIntent = PendingIntent.getBroadcast(context, 0,
                playpauseIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.notiPlayPause, pPlayPauseIntent);

        Intent downloadIntent = new Intent(context,
                ControlDownload.class);
        downloadIntent.putExtra("action", "download");
        PendingIntent pDownloadIntent = PendingIntent.getBroadcast(context, 0,
                downloadIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.notiDownload, pDownloadIntent);

        Intent favoritesIntent = new Intent(context,
                ControlFavorites.class);
        favoritesIntent.putExtra("action", "favorites");
        PendingIntent pFavoritesIntent = PendingIntent.getBroadcast(context, 0,
                favoritesIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.notiFavorites, pFavoritesIntent);

        Intent openAppIntent = new Intent(context,
                ControlOpenApp.class);
        openAppIntent.putExtra("action", "open");
        PendingIntent pOpenAppIntent = PendingIntent.getBroadcast(context, 0,
                openAppIntent, 0);
        // The whole notification body, not a single button, opens the app.
        remoteViews.setOnClickPendingIntent(R.id.notification, pOpenAppIntent);

        Intent closeIntent = new Intent(context, ControlClose.class);
        closeIntent.putExtra("action", "close");
        PendingIntent pCloseIntent = PendingIntent.getBroadcast(context, 0,
                closeIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.notiClose, pCloseIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts this sticky service; with nothing to
        // act on, state is left as it is.
        if (intent == null) return Service.START_STICKY;
        if (intent.getAction() == null) return Service.START_STICKY;
        if (intent.getAction().equals(
                "com.nkdroid.alertdialog.action.startforeground")) {
            Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.setAction("com.nkdroid.alertdialog.action.main");
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, 0);

            Bitmap icon = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.ic_launcher);

            // The channel id must match the one NotificationWork.CreateChanel registers. The
            // current remoteViews is read here, so layout or title changes appear only when the
            // start action is sent again, and OnlyAlertOnce keeps those reposts silent.
            notification = new NotificationCompat.Builder(this, "04091994")
                    .setContentTitle("owner@mail.example")
                    .setTicker("")
                    .setContentText("social.example/music_dev")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setProgress(100, 25, false)
                    .setLargeIcon(icon)
                    .setOnlyAlertOnce(true)
                    .setContent(remoteViews)
                    .setOngoing(true).build();
            // Reusing the same id replaces the notification already shown rather than adding a
            // second one.
            startForeground(101, notification);

        } else if (intent.getAction().equals(
                "com.nkdroid.alertdialog.action.stopforeground")) {
            // Passing true also removes the notification.
            stopForeground(true);
            stopSelf();
        }
        // Sticky asks the system to recreate the service if it is killed.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }


    public static class ControlOpenApp extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // These flags bring an existing MainActivity forward instead of stacking a new one;
            // NEW_TASK is required when an activity is started from a receiver.
            Intent input = new Intent(context, MainActivity.class);
            input.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            input.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            input.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(input);
        }
    }

    public static class ControlClose extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is set right after stopping, so later StartService calls return early and
            // the notification stays closed.
            NotificationWork.StopService();
            NotificationWork.closedByUser = true;
            // Only with closeAll set does closing the notification also end playback and send the
            // "closeAllPrilagu" broadcast.
            if (MainActivity.closeAll) {
                MainActivity.musicPlayer.destroyPlayer();
                Intent answer = new Intent("closeAllPrilagu");
                context.sendBroadcast(answer);
            }
        }
    }

    public static class ControlFavorites extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MainActivity.musicPlayer != null) {
                MainActivity.musicPlayer.toFavoritesCurrent();
            }
        }
    }

    public static class ControlPlayPayse extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MainActivity.musicPlayer != null) {
                MainActivity.musicPlayer.playPause();
            }
        }
    }

    public static class ControlDownload extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MainActivity.musicPlayer != null) {
                MainActivity.musicPlayer.downloadCurrent();
            }
        }
    }

    public static class ControlPrev extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MainActivity.musicPlayer != null) {
                MainActivity.musicPlayer.prev();
            }
        }
    }

    public static class ControlNext extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MainActivity.musicPlayer != null) {
                MainActivity.musicPlayer.next();
            }
        }
    }
}
