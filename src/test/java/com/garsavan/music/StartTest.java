/*
 * Checks that a fresh start opens the Russian top 100 list. It must have twelve rows, the expected
 * first and last row text and the first row's duration, and it must be laid out with its first
 * rows on screen.
 */
package com.garsavan.music;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsTheRussianTop100() {
        App.start();
        assertEquals(URLs.RuTop100(), MainActivity.ssilka);
        assertEquals(12, App.rows().size());
        assertEquals("Anna Orbit — Winter Rain", App.rows().get(0));
        assertEquals("Polina Velvet — Electric Window", App.rows().get(11));
        assertEquals("5:41", App.text(App.row(0), R.id.trackTime));

        // What the screen shows: the list has room, and its laid-out rows are the first ones.
        assertTrue(MainActivity.listView.getHeight() > 0);
        // A ListView's children are only its laid-out rows, so children 0 and 1 are the top two on
        // screen.
        assertEquals("Anna Orbit", App.text(MainActivity.listView.getChildAt(0), R.id.trackArtist));
        assertEquals("Timur Prism", App.text(MainActivity.listView.getChildAt(1), R.id.trackArtist));
    }
}
