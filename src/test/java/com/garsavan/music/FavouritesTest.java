/*
 * Checks downloads, favourites and the downloaded-files list from end to end. Downloads are read
 * back from Robolectric's DownloadManager shadow. Favourites are checked across App.start calls,
 * which shows that they persist. Downloaded files are created directly in the public music folder.
 */
package com.garsavan.music;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /**
     * The request's title must be "artist — name.mp3", built from MainActivity's lists at that
     * position. Its URI must be the track url, and its destination that title inside the download
     * folder. This title is the form Folders.ReadAndOpenDownloaded splits back apart.
     */
    private static void assertDownload(ShadowDownloadManager downloads, long id, int position) {
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
        String title = MainActivity.artist.get(position) + " — " + MainActivity.name.get(position) + ".mp3";
        assertEquals(title, request.getTitle().toString());
        assertEquals(MainActivity.url.get(position), request.getUri().toString());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Folders.getDownloadFolder()), title).toURI().getPath(),
                request.getDestination().getPath());
    }

    @Test
    public void playerBarNotificationAndRowDownload() {
        // Resetting the shadow first makes the request ids checked below start at 0.
        ShadowDownloadManager.reset();
        MainActivity activity = App.start();
        ShadowDownloadManager downloads = shadowOf(activity.getSystemService(DownloadManager.class));
        App.playRow(1);
        activity.findViewById(R.id.download).performClick();
        App.broadcast(new Intent(activity, MusicService.ControlDownload.class));
        App.row(4).findViewById(R.id.trackDownload).performClick();

        // The player bar and the notification both download the current track, row 1, so requests
        // 0 and 1 match it and request 2 matches row 4.
        assertEquals(3, downloads.getRequestCount());
        assertDownload(downloads, 0, 1);
        assertDownload(downloads, 1, 1);
        assertDownload(downloads, 2, 4);

        // Below API 16 MainActivity plays through MusicPlayerOld, which downloads the same way.
        MainActivity.musicPlayer = new MusicPlayerOld(activity, activity.findViewById(R.id.play), MainActivity.listView,
                MainActivity.seekBar, MainActivity.curTime, MainActivity.maxTime);
        // ListViewAdapter keeps the player it was built with, so a list is opened again after the
        // swap before a row is clicked.
        App.pick(R.id.menuRuTop100);
        App.row(4).findViewById(R.id.trackDownload).performClick();
        assertEquals(4, downloads.getRequestCount());
        assertDownload(downloads, 3, 4);
    }

    @Test
    public void favouritesAreAddedPlayedRemovedAndKept() {
        MainActivity activity = App.start();
        App.pick(R.id.menuFaivorit);
        assertEquals(Collections.emptyList(), App.rows());

        App.pick(R.id.menuRuTop100);
        String first = App.rows().get(0), second = App.rows().get(1);
        // Row 1 is added through its menu and the playing row 0 through the notification, so the
        // saved order is second, then first.
        App.rowMenu(1, R.id.menuItemIzbranoe);
        App.playRow(0);
        App.broadcast(new Intent(activity, MusicService.ControlFavorites.class));

        // A fresh start reads the favourites from the file, which shows that they were saved.
        App.start();
        App.pick(R.id.menuFaivorit);
        assertEquals("izbranoe", MainActivity.ssilka);
        assertEquals(Arrays.asList(second, first), App.rows());
        assertEquals(MainActivity.time.get(1), App.text(App.row(1), R.id.trackTime));
        App.playRow(1);
        assertEquals(first, MainActivity.strucTrack.artist + " — " + MainActivity.strucTrack.name);

        // Removing row 0 deletes the second track, and the next start still shows only the first.
        App.rowMenu(0, R.id.menuRemoveFromIzbranoe);
        assertEquals(Collections.singletonList(first), App.rows());
        App.start();
        App.pick(R.id.menuFaivorit);
        assertEquals(Collections.singletonList(first), App.rows());
    }

    @Test
    public void aRowStillShownAfterASearchThatFoundNothingIsAdded() {
        App.start();
        String second = App.rows().get(1);
        // A query with no results leaves the previous rows on screen, and the row menu still adds
        // what row 1 shows.
        MainActivity.searchView.setQuery("no such word", true);
        App.idle();
        assertEquals(second, App.rows().get(1));
        App.rowMenu(1, R.id.menuItemIzbranoe);
        App.pick(R.id.menuFaivorit);
        assertEquals(Collections.singletonList(second), App.rows());
    }

    @Test
    public void downloadedFilesAreListedPlayedAndDeleted() throws IOException {
        App.start();
        App.pick(R.id.menuDownloaded);
        assertEquals(Collections.emptyList(), App.rows());

        File folder = Environment.getExternalStoragePublicDirectory(Folders.getDownloadFolder());
        // Folders splits a file name on the dash with a space on each side to get the artist and
        // the name.
        File kept = new File(folder, "Lev Ember — Northern Train.mp3"), deleted = new File(folder, "Anna Orbit — Winter Rain.mp3");
        assertTrue(kept.createNewFile() && deleted.createNewFile());
        App.pick(R.id.menuDownloaded);
        assertEquals("skachanoe", MainActivity.ssilka);
        // Rows follow file name order, so the file created second is listed first.
        assertEquals(Arrays.asList("Anna Orbit — Winter Rain", "Lev Ember — Northern Train"), App.rows());

        App.playRow(1);
        assertTrue(MainActivity.musicPlayer.getPlayWhenReady());
        assertEquals(kept.getAbsolutePath(), MainActivity.strucTrack.url);

        App.rowMenu(0, R.id.menuDelete);
        assertFalse(deleted.exists());
        // Deleting row 0 removes its file and reloads the folder, which leaves one row.
        assertEquals(Collections.singletonList("Lev Ember — Northern Train"), App.rows());
    }
}
