package com.garsavan.music;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.MusicSite;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts MainActivity under Robolectric against the stand-in site, with AsyncTasks run at once.
 */
final class App {
    static final MusicSite SITE = startSite();
    /** Every track plays for 200 s under ShadowMediaPlayer. */
    static final int DURATION = 200_000;
    static ActivityController<MainActivity> controller;

    private static MusicSite startSite() {
        try {
            return MusicSite.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static MainActivity start() {
        URLs.sayt = MainActivity.sayt = SITE.base();
        // Static, so a close in an earlier test of this sandbox would keep every notification off.
        NotificationWork.closedByUser = false;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** "artist — name" of each row the list shows, as the rows are drawn. */
    static List<String> rows() {
        ListView listView = MainActivity.listView;
        List<String> rows = new ArrayList<>();
        for (int i = 0; listView.getAdapter() != null && i < listView.getAdapter().getCount(); i++) {
            View row = row(i);
            rows.add(text(row, R.id.trackArtist) + " — " + text(row, R.id.trackName));
        }
        return rows;
    }

    static View row(int position) {
        return MainActivity.listView.getAdapter().getView(position, null, MainActivity.listView);
    }

    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Clicks a row's play button, as a user does. */
    static void playRow(int position) {
        row(position).findViewById(R.id.trackPlay).performClick();
        idle();
    }

    /** Picks an item of the drawer's menu, as a tap on it does. */
    static void pick(int menuItemId) {
        MainActivity.navigationView.getMenu().performIdentifierAction(menuItemId, 0);
        idle();
    }

    /** Opens a row's menu and picks one of its items. */
    static void rowMenu(int position, int menuItemId) {
        row(position).findViewById(R.id.trackMenu).performClick();
        PopupMenu popupMenu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popupMenu).getOnMenuItemClickListener().onMenuItemClick(popupMenu.getMenu().findItem(menuItemId));
        idle();
    }

    /** Sends a broadcast as the system or a notification button does, and lets it arrive. */
    static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
