/*
 * Robolectric tests of the Settings dialog and of start-up permission handling, driven through the
 * App helper. They check three things. Ticked options take effect at once: the full-screen window
 * flag, the night notification layout, the row colours and image loading turned off. They read
 * back the same after another App.start(). A theme change redraws the favourites list and keeps
 * the playing track. Results are read straight from static fields of MainActivity and
 * MusicService.
 */
package com.garsavan.music;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Masks the window flags with FLAG_FULLSCREEN; any nonzero result means the activity is full
     * screen.
     */
    private static boolean fullScreen(MainActivity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** Opens Settings, ticks (or unticks) the given items and presses OK. */
    private static void toggleOptions(int... items) {
        App.pick(R.id.menuOptions);
        // Settings is taken to be the newest dialog shown, so the menu pick above must open it
        // before this cast.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Each index is clicked once in the dialog's list, so passing the same index twice would
        // tick it and then untick it.
        for (int item : items) dialog.getListView().performItemClick(null, item, item);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // App.idle follows the OK click so that callers assert only after it has run.
        App.idle();
    }

    @Test
    public void optionsAreAppliedAndComeBackOnTheNextStart() {
        MainActivity activity = App.start();
        // Turns show current track, night theme and full screen on, and load images (on by default) off.
        toggleOptions(0, 1, 2, 3);

        assertTrue(fullScreen(activity));
        // The night theme must also switch the playback notification to its night layout.
        assertEquals(R.layout.notification_noch, MusicService.remoteViews.getLayoutId());
        View row = App.row(0);
        // In night rows the group background is black and the artist text is light grey (#E0E0E0).
        assertEquals(Color.BLACK, ((ColorDrawable) row.findViewById(R.id.trackGroup).getBackground()).getColor());
        assertEquals(Color.parseColor("#E0E0E0"), ((TextView) row.findViewById(R.id.trackArtist)).getCurrentTextColor());
        assertFalse(MainActivity.loadImage);

        App.pick(R.id.menuPopular);
        // With show current track on, playing row 30 of the popular list must leave that row
        // between the first and last visible positions.
        App.playRow(30);
        assertTrue(MainActivity.listView.getFirstVisiblePosition() <= 30 && 30 <= MainActivity.listView.getLastVisiblePosition());

        // A second App.start() acts as the next launch, where every option must read back as set
        // and closeAll must stay off.
        MainActivity restarted = App.start();
        assertTrue(fullScreen(restarted) && MainActivity.noch && MainActivity.showCurrentTrack);
        assertFalse(MainActivity.loadImage || MainActivity.closeAll);
        assertEquals(R.layout.notification_noch, MusicService.remoteViews.getLayoutId());
    }

    @Test
    public void nightThemeWhileTheFavouritesAreShownRedrawsThem() {
        App.start();
        // The second row's text is kept before it is added to favourites, so that it can be
        // compared with the favourites list later.
        String second = App.rows().get(1);
        App.rowMenu(1, R.id.menuItemIzbranoe);
        App.pick(R.id.menuFaivorit);
        toggleOptions(1);

        // After the theme change the favourites list stays on show and holds only that track, with
        // its first laid-out row recoloured.
        assertEquals("izbranoe", MainActivity.ssilka);
        assertEquals(Collections.singletonList(second), App.rows());
        TextView shownArtist = MainActivity.listView.getChildAt(0).findViewById(R.id.trackArtist);
        assertEquals(Color.parseColor("#E0E0E0"), shownArtist.getCurrentTextColor());
    }

    @Test
    public void aThemeChangeKeepsTheTrackThatPlays() {
        App.start();
        App.playRow(1);
        toggleOptions(1);
        // Row 1 must still be the current track after the theme is redrawn.
        assertEquals(1, MainActivity.musicPlayer.getCurrentTrack());
        TextView shownArtist = MainActivity.listView.getChildAt(0).findViewById(R.id.trackArtist);
        assertEquals(Color.parseColor("#E0E0E0"), shownArtist.getCurrentTextColor());
    }

    @Test
    public void backSendsTheAppBackAndAStorageGrantIsKept() {
        // With no storage rights, the start must request them with request code 123.
        MainActivity.estPrava = false;
        MainActivity activity = App.start();
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The grant is handed back as the system would hand it, and estPrava must then turn true.
        activity.onRequestPermissionsResult(123, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(MainActivity.estPrava);

        // Once the app already holds the permission, the next start must request nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        MainActivity restarted = App.start();
        assertNull(shadowOf(restarted).getLastRequestedPermission());
        // Back must move the task to the back and leave the activity unfinished.
        restarted.onBackPressed();
        assertTrue(shadowOf(restarted).isTaskMovedToBack());
        assertFalse(restarted.isFinishing());
    }
}
