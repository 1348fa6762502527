/*
 * Checks how the list marks the played row and when it shows covers. A row's background color is
 * read, and the play icon is identified by the resource it came from.
 */
package com.garsavan.music;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListTest {

    private static int background(View row) {
        return ((ColorDrawable) row.findViewById(R.id.trackGroup).getBackground()).getColor();
    }

    private static int playIcon(View row) {
        return shadowOf(((ImageButton) row.findViewById(R.id.trackPlay)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playingRowIsMarked() {
        MainActivity activity = App.start();
        // Each App.row call binds a fresh view, so every check sees the adapter's binding at that
        // moment.
        App.playRow(2);
        assertEquals(activity.getColor(R.color.colorItemPlay), background(App.row(2)));
        assertEquals(R.mipmap.ic_pause, playIcon(App.row(2)));
        assertEquals(activity.getColor(android.R.color.white), background(App.row(3)));
        assertEquals(R.mipmap.ic_play, playIcon(App.row(3)));

        // Pausing from the player bar keeps the row's highlight but turns its icon back to play,
        // because the icon also needs the player to be playing.
        activity.findViewById(R.id.play).performClick();
        assertEquals(activity.getColor(R.color.colorItemPlay), background(App.row(2)));
        assertEquals(R.mipmap.ic_play, playIcon(App.row(2)));
    }

    @Test
    public void coversShowOnlyWithLoadImagesOn() {
        App.start();
        App.pick(R.id.menuRadio);
        App.pick(R.id.radioRussia);
        View row = App.row(0);
        // Idling the main looper before the check lets the cover task put its bitmap into the row.
        App.idle();
        ImageView cover = row.findViewById(R.id.trackImage);
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertNotNull(((BitmapDrawable) cover.getDrawable()).getBitmap());

        // With loading off, the adapter hides the image and leaves its cleared drawable empty.
        MainActivity.loadImage = false;
        row = App.row(0);
        App.idle();
        cover = row.findViewById(R.id.trackImage);
        assertEquals(View.GONE, cover.getVisibility());
        assertNull(cover.getDrawable());
    }
}
