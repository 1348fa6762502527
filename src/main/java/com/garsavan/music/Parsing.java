/*
 * Downloads one listing page with Jsoup in the background and turns it into six parallel string
 * lists (url, artist, name, time, img, tag), with one entry per track or radio station at the same
 * index in each list. A fresh load starts new lists. With add set, the next page is fetched and
 * appended to the lists MainActivity already holds. onPostExecute fills the lists, then ShowResult
 * gives them as arrays to a new list adapter and to the player and writes them back to
 * MainActivity.
 */
package com.garsavan.music;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@SuppressLint("StaticFieldLeak")
public class Parsing extends AsyncTask<String, Integer, Document> {

    private ArrayList<String> url, artist, name, time, img, tag;
    private ListView listView;
    private Context context;
    private String sayt;
    private boolean add;
    private InterfaceMusicPlayer musicPlayer;
    private ProgressDialog progressDialog;
    private int lastScrolPos = 0;

    Parsing(Context context, String sayt, ListView listView, InterfaceMusicPlayer musicPlayer, boolean add) {
        this.context = context;
        this.sayt = sayt;
        this.listView = listView;
        this.musicPlayer = musicPlayer;
        this.add = add;

        // Shown as soon as the task is created; onPostExecute dismisses it on every path,
        // including a failed download.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.zagruka));
        progressDialog.show();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Document doInBackground(String... params) {

        String ssilka = params[0];
        // Stored before paging, so onPostExecute checks the page type against the base address.
        MainActivity.ssilka = params[0];
        // NextPage also advances MainActivity.currentPage, so with page 1 the request goes to page
        // 2 and currentPage becomes 2.
        if (add) ssilka = URLs.NextPage(ssilka, MainActivity.currentPage);

        Document doc = null;

        try {
            doc = Jsoup
                    .connect(ssilka)
                    .header("Content-Type",
                            "application/x-www-form-urlencoded")
                    .userAgent(URLs.getUserAgentMobile()).get();
        } catch (IOException e) {
        }

        // doc is null when the request failed; onPostExecute then only dismisses the dialog and
        // leaves the list unchanged.
        return doc;
    }

    @Override
    protected void onPostExecute(Document doc) {
        super.onPostExecute(doc);

        if (doc != null) {

            if (!add) {
                url = new ArrayList<>();
                artist = new ArrayList<>();
                name = new ArrayList<>();
                time = new ArrayList<>();
                img = new ArrayList<>();
                tag = new ArrayList<>();
            } else {
                // Appending writes into MainActivity's own lists in place.
                url = MainActivity.url;
                artist = MainActivity.artist;
                name = MainActivity.name;
                time = MainActivity.time;
                img = MainActivity.img;
                tag = MainActivity.tag;
            }

            // Read before appending, so the view can return near the same row after the adapter is
            // replaced.
            lastScrolPos = MainActivity.listView.getFirstVisiblePosition();

            Elements items;
            if (MainActivity.ssilka.contains("cool.dj/radio")) {
                items = doc.getElementsByClass("radio-station");
                for (Element station : items) {
                    artist.add(station.getElementsByClass("radio-station-title").get(0).text());
                    name.add(station.getElementsByClass("radio-station-city").get(0).text());
                    img.add(sayt + station.getElementsByClass("radiobl-cover").get(0).child(0).attr("src"));
                    tag.add("null");
                    url.add(station.attr("data-mp3"));
                    time.add("");
                }
            } else {
                items = doc.getElementsByClass("track");
                // An empty page ends loading here. The lists are written back (new and empty for a
                // fresh load, unchanged when appending), and dobavliat keeps its old value.
                if (items.size() < 1) {
                    MainActivity.url = url;
                    MainActivity.artist = artist;
                    MainActivity.name = name;
                    MainActivity.time = time;
                    MainActivity.img = img;
                    MainActivity.tag = tag;
                    progressDialog.dismiss();
                    return;
                }
                if (!add) MainActivity.currentPage = 1;
                // More pages are offered only after a full page: 50 tracks gives true, 49 gives
                // false.
                MainActivity.dobavliat = items.size() >= 50;
                for (Element track : items) {
                    url.add(track.attr("data-mp3"));
                    Element playlistName = track.getElementsByClass("playlist-name").get(0);
                    // With more than two children the row has an artist link. Child 0 is the
                    // artist, its first child's href is the tag (except on song pages), and child
                    // 2 is the title.
                    if (playlistName.children().size() > 2) {
                        artist.add(playlistName.child(0).text());
                        if (MainActivity.ssilka.contains("cool.dj/song/"))
                            tag.add("null");
                        else
                            tag.add(playlistName.child(0).child(0).attr("href"));
                        name.add(playlistName.child(2).text());
                    } else {
                        // A row without an artist link still adds one entry to every list.
                        artist.add("");
                        tag.add("null");
                        name.add(playlistName.text());
                    }
                    // The duration is the row's second child; tracks carry no image, which is
                    // stored as the text "null".
                    time.add(track.child(1).text());
                    img.add("null");
                }
            }

            // Top-100 lists and radio never page further, whatever their size.
            if (MainActivity.ssilka.contains("cool.dj/cat/russian_top100") ||
                    MainActivity.ssilka.contains("cool.dj/cat/world_top100") ||
                    MainActivity.ssilka.contains("cool.dj/radio")) {
                MainActivity.dobavliat = false;
            }

            if (items != null && items.size() > 0) ShowResult();
        }
        progressDialog.dismiss();
    }

    /**
     * Each array is sized to its own list, so every index lines up. The adapter is replaced rather
     * than updated, and the player gets the same arrays, so its indexes match the rows.
     */
    private void ShowResult() {
        String[] url2 = new String[url.size()];
        url2 = url.toArray(url2);

        String[] artist2 = new String[artist.size()];
        artist2 = artist.toArray(artist2);

        String[] name2 = new String[name.size()];
        name2 = name.toArray(name2);

        String[] time2 = new String[time.size()];
        time2 = time.toArray(time2);

        String[] img2 = new String[img.size()];
        img2 = img.toArray(img2);

        String[] tag2 = new String[tag.size()];
        tag2 = tag.toArray(tag2);

        ListViewAdapter listViewAdapter;

        listView.invalidateViews();

        listViewAdapter = new ListViewAdapter(context,
                url2, artist2, name2, time2, img2, tag2, musicPlayer);
        listView.setAdapter(listViewAdapter);

        musicPlayer.setStrings(url2, artist2, name2, time2, img2, tag2);
        // Only a fresh list resets the player's current track; an appended page keeps it.
        if (!add)
            musicPlayer.setCurrentTrack(987654321);

        // After appending, the view jumps one row past the earlier first visible row; at position
        // 0 it does not move.
        if (add && lastScrolPos > 0)
            MainActivity.listView.setSelection(lastScrolPos + 1);

        MainActivity.listSize = url.size();

        MainActivity.url = url;
        MainActivity.artist = artist;
        MainActivity.name = name;
        MainActivity.time = time;
        MainActivity.img = img;
        MainActivity.tag = tag;
    }
}
