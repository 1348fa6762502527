/*
 * Drives MainActivity's search field, drawer menus, list paging and artist lookups under
 * Robolectric. Each result is checked through the rows the adapter draws. Each test starts a fresh
 * activity with App.start and lets the main looper run after every action so the list can settle.
 */
package com.garsavan.music;

import android.widget.AbsListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /** Scrolls the list to its last row, as a user's fling that comes to rest there. */
    private static void scrollToEnd() {
        // listSize - 1 is the last row. Setting the selection alone does not page, so the scroll
        // listener is then told that the list came to rest.
        MainActivity.listView.setSelection(MainActivity.listSize - 1);
        App.idle();
        shadowOf(MainActivity.listView).getOnScrollListener().onScrollStateChanged(MainActivity.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        App.idle();
    }

    @Test
    public void searchListsMatchesAndClosesTheField() {
        App.start();
        MainActivity.searchView.setIconified(false);
        MainActivity.searchView.setQuery("sasha cedar", true);
        App.idle();
        assertEquals(Arrays.asList("Sasha Cedar — River Window", "Sasha Cedar — Slow Train", "Sasha Cedar — Night Heart"), App.rows());
        // Submitting the query clears the field and collapses it back to its icon.
        assertEquals("", MainActivity.searchView.getQuery().toString());
        assertTrue(MainActivity.searchView.isIconified());

        // A track without an artist keeps every row's texts in step.
        MainActivity.searchView.setQuery("window", true);
        App.idle();
        // The last expected row has an empty artist, so it starts with a space and the separator.
        assertEquals(Arrays.asList("Sasha Cedar — River Window", "Yana Signal — Paper Window",
                "Polina Velvet — Electric Window", " — Window Interlude"), App.rows());
    }

    @Test
    public void drawerListsAndSubMenus() {
        App.start();
        App.pick(R.id.menuWorldTop100);
        assertEquals("Boris Lantern — Blue Fire", App.rows().get(0));
        App.pick(R.id.menuPopular);
        // The popular list's first page has 50 rows.
        assertEquals(50, App.rows().size());

        App.pick(R.id.menuZhanr);
        assertNotNull(MainActivity.navigationView.getMenu().findItem(R.id.menuJazz));
        App.pick(R.id.menuJazz);
        assertEquals(Arrays.asList("Igor Meadow — Summer Lights", "Sasha Cedar — Slow Train", "Boris Lantern — Open Road"), App.rows());
        // menuBack1 leaves the genre submenu and menuBack leaves the radio one; each check finds
        // an item of the menu that is shown again.
        App.pick(R.id.menuBack1);
        assertNotNull(MainActivity.navigationView.getMenu().findItem(R.id.menuRadio));

        App.pick(R.id.menuRadio);
        App.pick(R.id.radioSHA);
        assertEquals(Arrays.asList("Chicago Radio One — Chicago", "Austin Melody FM — Austin"), App.rows());
        App.pick(R.id.menuBack);
        assertNotNull(MainActivity.navigationView.getMenu().findItem(R.id.menuZhanr));
    }

    @Test
    public void onlyPagingListsAppendTheirNextPage() {
        App.start();
        scrollToEnd();
        // The start list does not grow at its end, and the page counter stays at 1. The popular
        // list adds its second page, so 50 rows become 58 and the counter reaches 2.
        assertEquals(12, App.rows().size());
        assertEquals(1, MainActivity.currentPage);

        App.pick(R.id.menuPopular);
        scrollToEnd();
        assertEquals(58, App.rows().size());
        assertEquals("Mila Orbit — Silver Heart", App.rows().get(50));
        assertEquals(2, MainActivity.currentPage);

        App.pick(R.id.menuRadio);
        App.pick(R.id.radioRussia);
        scrollToEnd();
        App.pick(R.id.menuBack);
        App.pick(R.id.menuFaivorit);
        scrollToEnd();
        App.pick(R.id.menuDownloaded);
        scrollToEnd();
        // Reaching the end of a radio list, the favourites or the downloaded files leaves the
        // counter at 2.
        assertEquals(2, MainActivity.currentPage);
    }

    @Test
    public void artistOfTheCurrentTrackAndOfARow() {
        App.start();
        App.playRow(0);
        App.pick(R.id.menuCurrentArtist);
        assertEquals(Arrays.asList("Anna Orbit — Winter Rain", "Anna Orbit — Summer Dream", "Anna Orbit — River City"), App.rows());

        App.pick(R.id.menuRuTop100);
        App.rowMenu(1, R.id.menuItemPoisk);
        for (String row : App.rows()) assertTrue(row, row.startsWith("Timur Prism — "));

        App.pick(R.id.menuRadio);
        App.pick(R.id.radioRussia);
        List<String> stations = App.rows();
        App.rowMenu(0, R.id.menuItemPoisk);
        // An artist search from a radio station's row leaves both the list address and the rows
        // unchanged.
        assertEquals(URLs.RadioRussia(), MainActivity.ssilka);
        assertEquals(stations, App.rows());
    }
}
