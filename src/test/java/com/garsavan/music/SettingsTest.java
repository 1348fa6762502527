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

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static boolean fullScreen(MainActivity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void optionsAreAppliedAndComeBackOnTheNextStart() {
        MainActivity activity = App.start();
        App.pick(R.id.menuOptions);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Turns show current track, night theme and full screen on, and load images (on by default) off.
        for (int item = 0; item < 4; item++) dialog.getListView().performItemClick(null, item, item);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();

        assertTrue(fullScreen(activity));
        assertEquals(R.layout.notification_noch, MusicService.remoteViews.getLayoutId());
        View row = App.row(0);
        assertEquals(Color.BLACK, ((ColorDrawable) row.findViewById(R.id.trackGroup).getBackground()).getColor());
        assertEquals(Color.parseColor("#E0E0E0"), ((TextView) row.findViewById(R.id.trackArtist)).getCurrentTextColor());
        assertFalse(MainActivity.loadImage);

        App.pick(R.id.menuPopular);
        App.playRow(30);
        assertTrue(MainActivity.listView.getFirstVisiblePosition() <= 30 && 30 <= MainActivity.listView.getLastVisiblePosition());

        MainActivity restarted = App.start();
        assertTrue(fullScreen(restarted) && MainActivity.noch && MainActivity.showCurrentTrack);
        assertFalse(MainActivity.loadImage || MainActivity.closeAll);
        assertEquals(R.layout.notification_noch, MusicService.remoteViews.getLayoutId());
    }

    @Test
    public void backSendsTheAppBackAndAStorageGrantIsKept() {
        MainActivity.estPrava = false;
        MainActivity activity = App.start();
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(123, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(MainActivity.estPrava);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        MainActivity restarted = App.start();
        assertNull(shadowOf(restarted).getLastRequestedPermission());
        restarted.onBackPressed();
        assertTrue(shadowOf(restarted).isTaskMovedToBack());
        assertFalse(restarted.isFinishing());
    }
}
