/*
 * Recolors the main screen for day or night mode by writing directly to MainActivity's static
 * views: seek bar tints, panel and list backgrounds, time and search text, and the search view's
 * built-in icons. It then rebuilds the notification views from the matching layout, rewires their
 * buttons and sends the start action again, so the notification is reposted in the new look. The
 * get* helpers return the row layout and row colors for a given night flag.
 */
package com.garsavan.music;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RemoteViews;

class Theme {
    /**
     * changeAll selects the dark palette; the notification layout follows MainActivity.noch
     * instead.
     */
    static void ChangeTheme(Context context, boolean changeAll) {
        if (!changeAll)
            EditTheme(context,
                    Color.parseColor("#8c8c8c"),
                    android.R.color.black,
                    android.R.color.background_dark,
                    Color.BLACK,             // thumb
                    context.getResources().getColor(R.color.colorSiniProgres), // progress bar
                    Color.parseColor("#d1d1d1"),             // background progress seek
                    android.R.color.white);          // list track
        else
            EditTheme(context,
                    Color.parseColor("#8c8c8c"),
                    android.R.color.black,
                    android.R.color.black,
                    Color.WHITE,           // thumb
                    Color.parseColor("#b9b9b9"),  // progress bar
                    Color.parseColor("#383838"),    // background progress seek
                    android.R.color.black);        // list track
    }

    /**
     * playerSearch, playerBack and listColor are read as background resource ids; textColor,
     * thumb, progress and backProgress as color values.
     */
    @SuppressLint("ResourceAsColor")
    private static void EditTheme(Context context, int textColor, int playerSearch, int playerBack, int thumb,
                                  int progress, int backProgress, int listColor) {

        // Drawable tints are applied only from Android 4.1, and any failure here is ignored so the
        // rest of the theme still applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                MainActivity.seekBar.getThumb().setColorFilter(thumb, PorterDuff.Mode.SRC_IN);
                MainActivity.seekBar.getProgressDrawable().setColorFilter(progress,
                        PorterDuff.Mode.SRC_IN);
                MainActivity.seekBar.getBackground().setColorFilter(backProgress,
                        PorterDuff.Mode.SRC_IN);
            } catch (Exception ignored) {
            }
        }

        MainActivity.backSeek.setBackgroundResource(playerSearch);
        MainActivity.backPlayer.setBackgroundResource(playerBack);
        MainActivity.searchView.setBackgroundResource(playerSearch);

        MainActivity.listView.setBackgroundResource(listColor);

        MainActivity.curTime.setTextColor(textColor);
        MainActivity.maxTime.setTextColor(textColor);

        // The search view's close button, search button and text field are framework widgets
        // without app ids, so they are looked up by name; both icons get the same tint in either
        // theme.
        int imgId = context.getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView iv = MainActivity.searchView.findViewById(imgId);
        iv.setColorFilter(context.getResources().getColor(R.color.colorSini));

        imgId = context.getResources().getIdentifier("android:id/search_button", null, null);
        iv = MainActivity.searchView.findViewById(imgId);
        iv.setColorFilter(context.getResources().getColor(R.color.colorSini));

        imgId = MainActivity.searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        EditText et = MainActivity.searchView.findViewById(imgId);
        et.setTextColor(textColor);

        try {
            // Order matters here. The views are recreated first, ConnectComand then wires their
            // buttons, the title is set, and only then does StartService repost the notification
            // that carries them. Any failure, such as no current track, skips the notification
            // update.
            MusicService.remoteViews = new RemoteViews(context.getPackageName(), getNotification(MainActivity.noch));
            StrucTrack strucTrack = MainActivity.musicPlayer.getStrucTrack(MainActivity.musicPlayer.getCurrentTrack());
            MusicService.ConnectComand();
            MusicService.remoteViews.setTextViewText(R.id.notiName, strucTrack.artist + " - " + strucTrack.name);
            // StartService does nothing once the user has closed the notification.
            NotificationWork.StartService();
        } catch (Exception ignored) {
        }

        if (MainActivity.listView.getAdapter() != null) {
            if (MainActivity.musicPlayer != null) {
                // Setting the same adapter again rebuilds every row in the new theme; the list keeps
                // its pages and the current track.
                MainActivity.listView.setAdapter(MainActivity.listView.getAdapter());
            }
            // Visible rows are redrawn even when no player is set.
            MainActivity.listView.invalidateViews();
        }
    }

    /**
     * Row layout for day (false) or night (true); the two helpers below return the normal and
     * highlighted row backgrounds the same way.
     */
    static int getItem(boolean noch) {
        if (!noch)
            return R.layout.item_track;
        else return R.layout.item_track_noch;
    }

    static int getItemBack(boolean noch) {
        if (!noch)
            return android.R.color.white;
        else return android.R.color.black;
    }

    static int getItemBackClicked(boolean noch) {
        if (!noch)
            return R.color.colorItemPlay;
        else return R.color.colorItemPlayNoch;
    }

    private static int getNotification(boolean noch) {
        if (!noch)
            return R.layout.notification;
        else return R.layout.notification_noch;
    }
}
