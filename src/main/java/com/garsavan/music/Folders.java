/*
 * Keeps the favourites in a private serialized file and lists the .mp3 files of the public music
 * folder. Either source becomes six parallel lists that the list view, the player and
 * MainActivity's static fields share. Row menu actions find their track through the hidden texts
 * of the tapped row. They then change the favourites or delete a file, and rebuild the shown list
 * through Open so row positions again match MainActivity's lists.
 */
package com.garsavan.music;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The download folder, the favourites file, and the two lists built from them.
 */
class Folders {
    private static final String IZBRANOE = "izbranoe";

    /**
     * One of the standard public folders, as DownloadManager.Request wants it from Android 10 on.
     */
    static String getDownloadFolder() {
        return Environment.DIRECTORY_MUSIC;
    }

    /**
     * Resolves the shared Music folder on external storage; mkdirs returns false and changes
     * nothing when the folder already exists.
     */
    private static File DownloadFolder() {
        return Environment.getExternalStoragePublicDirectory(getDownloadFolder());
    }

    static void CreateAllFolders() {
        DownloadFolder().mkdirs();
    }

    /**
     * No file yet, or one that can't be read, gives an empty list.
     */
    static Izbranoe ReadIzbranoe(Context context) {
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(IZBRANOE))) {
            return (Izbranoe) in.readObject();
        } catch (Exception e) {
            return new Izbranoe();
        }
    }

    private static void SaveIzbranoe(Context context) {
        // Opening with MODE_PRIVATE replaces the whole file, so each save writes the full current
        // MainActivity.izbranoe. A failed write is only logged, and the in-memory list keeps the
        // change.
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(IZBRANOE, Context.MODE_PRIVATE))) {
            out.writeObject(MainActivity.izbranoe);
        } catch (Exception e) {
            Log.e("SaveIzbranoe", e.toString());
        }
    }

    /**
     * The row of a row's menu button, which sits three parents below it.
     */
    private static ViewGroup Row(View view) {
        return (ViewGroup) view.getParent().getParent().getParent();
    }

    private static String RowText(View view, int id) {
        return ((TextView) Row(view).findViewById(id)).getText().toString();
    }

    private static int RowPosition(View view) {
        // The hidden trackPosition text is the index ListViewAdapter wrote with
        // String.valueOf(position). It indexes MainActivity's lists only while they still match
        // the adapter.
        return Integer.parseInt(RowText(view, R.id.trackPosition));
    }

    /**
     * The track is read from the row itself, which keeps showing it when a search finds nothing
     * and MainActivity's lists are left empty.
     */
    static void SaveToIzbranoePublic(View view, MainActivity activity) {
        StrucTrack strucTrack = new StrucTrack();
        strucTrack.url = RowText(view, R.id.trackUrl);
        strucTrack.artist = RowText(view, R.id.trackArtist);
        strucTrack.name = RowText(view, R.id.trackName);
        strucTrack.time = RowText(view, R.id.trackTime);
        // The cover address comes from the image's tag, not from a text view. The adapter sets
        // that tag even when it hides the image, so a row without a cover stores "null".
        strucTrack.img = (String) Row(view).findViewById(R.id.trackImage).getTag();
        strucTrack.tag = RowText(view, R.id.trackTag);
        SaveToIzbranoePublicCurrent(activity, strucTrack);
    }

    /**
     * Nothing is added before a track has been played.
     */
    static void SaveToIzbranoePublicCurrent(Context context, StrucTrack strucTrack) {
        if (strucTrack == null) return;
        MainActivity.izbranoe.add(strucTrack);
        SaveIzbranoe(context);
    }

    static void RemoveFromIzbranoe(MainActivity activity, View view) {
        // Removing position 2 drops the third favourite from all six lists. Saving and then
        // reloading rebuilds the list, so the rows below it move up by one.
        MainActivity.izbranoe.remove(RowPosition(view));
        SaveIzbranoe(activity);
        ReadAndOpenIzbranoe(activity);
    }

    static void DeleteFile(MainActivity activity, View view) {
        // In the downloaded list each url is a file path from getAbsolutePath; reloading
        // afterwards drops the deleted row.
        new File(MainActivity.url.get(RowPosition(view))).delete();
        ReadAndOpenDownloaded(activity);
    }

    static void ReadAndOpenIzbranoe(MainActivity activity) {
        Izbranoe izbranoe = MainActivity.izbranoe = ReadIzbranoe(activity);
        Open(activity, "izbranoe", izbranoe.url, izbranoe.artist, izbranoe.name, izbranoe.time, izbranoe.img, izbranoe.tag);
    }

    /**
     * Files are named "artist — name.mp3" by MusicPlayer.download.
     */
    static void ReadAndOpenDownloaded(MainActivity activity) {
        ArrayList<String> url = new ArrayList<>(), artist = new ArrayList<>(), name = new ArrayList<>(),
                time = new ArrayList<>(), img = new ArrayList<>(), tag = new ArrayList<>();
        // listFiles returns null when the folder is missing or unreadable, and that leaves every
        // list empty.
        File[] files = DownloadFolder().listFiles((dir, fileName) -> fileName.endsWith(".mp3"));
        if (files != null) {
            // Files sort by path, so rows come out in file name order, which starts with the
            // artist.
            Arrays.sort(files);
            for (File file : files) {
                // Dropping the last four characters removes ".mp3". For "A — B.mp3" the title is
                // "A — B", the separator is found at 1, the artist is "A", and the name starts at
                // 1 + 3, giving "B". With no separator the artist is empty and the name is the
                // whole title.
                String title = file.getName().substring(0, file.getName().length() - 4);
                int dash = title.indexOf(" — ");
                artist.add(dash < 0 ? "" : title.substring(0, dash));
                name.add(dash < 0 ? title : title.substring(dash + 3));
                url.add(file.getAbsolutePath());
                time.add("");
                // The text "null" is what ListViewAdapter treats as no cover.
                img.add("null");
                tag.add("null");
            }
        }
        Open(activity, "skachanoe", url, artist, name, time, img, tag);
    }

    /**
     * Shows the lists as Parsing.ShowResult does; an empty list leaves the player its old one.
     */
    private static void Open(MainActivity activity, String ssilka, ArrayList<String> url, ArrayList<String> artist,
                             ArrayList<String> name, ArrayList<String> time, ArrayList<String> img, ArrayList<String> tag) {
        MainActivity.ssilka = ssilka;
        String[] url2 = url.toArray(new String[0]), artist2 = artist.toArray(new String[0]),
                name2 = name.toArray(new String[0]), time2 = time.toArray(new String[0]),
                img2 = img.toArray(new String[0]), tag2 = tag.toArray(new String[0]);
        MainActivity.listView.setAdapter(new ListViewAdapter(activity, url2, artist2, name2, time2, img2, tag2, MainActivity.musicPlayer));
        if (url.size() > 0) {
            MainActivity.musicPlayer.setStrings(url2, artist2, name2, time2, img2, tag2);
            MainActivity.musicPlayer.setCurrentTrack(987654321);
        }
        // For favourites these are Izbranoe's own lists, so MainActivity.url and
        // MainActivity.izbranoe.url are the same object until the next read.
        MainActivity.listSize = url.size();
        MainActivity.url = url;
        MainActivity.artist = artist;
        MainActivity.name = name;
        MainActivity.time = time;
        MainActivity.img = img;
        MainActivity.tag = tag;
    }
}
