/*
 * Builds every site address the app loads: fixed category and per-country radio listings, search
 * results, artist pages from relative links, and the next page of a listing. It also builds the
 * mobile browser User-Agent that Parsing sends with each request.
 */
package com.garsavan.music;

import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.util.Date;

class URLs {
    /**
     * Root that all builders prefix, with no trailing slash; the paths they add start with "/".
     */
    static String sayt = "https://cool.dj";

    static String getUserAgentMobile() {
        // The release string is cut to its first "major.minor" pair and passed through a double:
        // "8.1.0" gives "Android 8.1", while "10", which has no dot, gives "Android 10.0".
        String OS = "Android "
                + Double.parseDouble(Build.VERSION.RELEASE
                .replaceAll("(\\d+[.]\\d+)(.*)", "$1"));

        String model = Build.MODEL;
        String verCode = Build.VERSION.INCREMENTAL;
        Date dt = new Date();
        // The current time in milliseconds is embedded, so each call yields a different string.
        long time = dt.getTime();

        String result = "Mozilla/5.0 (Linux; " + OS + "; " + model + " Build/"
                + verCode + " Time/" + time + ") AppleWebKit/537.36 "
                + "(KHTML, like Gecko) Chrome/70.0.3538.80 "
                + "Mobile Safari/537.36";
        Log.e("Connected", result);
        return result;
    }

    /**
     * The query is one encoded path segment whose spaces are "+": "a b" becomes sayt +
     * "/search/f/a+b", and "AC/DC" becomes sayt + "/search/f/AC%2FDC".
     */
    static String Poisk(String zaprosisk) {
        zaprosisk = Uri.encode(zaprosisk, " ").replace(" ", "+");
        return sayt + "/search/f/" + zaprosisk;
    }

    /**
     * Sets MainActivity.currentPage to i + 1 and returns the address of that page. Song and
     * popular listings get "page/N" with no slash added, and all others get "/page/N"; for
     * example, i = 2 on another listing appends "/page/3".
     */
    static String NextPage(String string, int i) {
        MainActivity.currentPage = i + 1;
        if (string.contains("cool.dj/song") || string.contains("cool.dj/cat/popular"))
            return string + "page/" + MainActivity.currentPage;
        else
            return string + "/page/" + MainActivity.currentPage;
    }

    /**
     * link is a site-relative path, such as the tag href Parsing stores.
     */
    static String TagArtist (String link) {
        return sayt+link;
    }

    /**
     * Radio addresses make Parsing read station blocks instead of tracks, and those listings never
     * page.
     */
    static String RadioRussia() {
        return sayt + "/radio/russia/";
    }

    static String RadioUkraine() {
        return sayt + "/radio/ukraine/";
    }

    static String RadioKazakhstan() {
        return sayt + "/radio/kazakhstan/";
    }

    static String RadioAzerbaijan() {
        return sayt + "/radio/azerbaijan/";
    }

    static String RadioBelarus() {
        return sayt + "/radio/belarus/";
    }

    static String RadioArmenia() {
        return sayt + "/radio/armenia/";
    }

    static String RadioUsa() {
        return sayt + "/radio/usa/";
    }

    static String RadioKyrgyzstan() {
        return sayt + "/radio/kyrgyzstan/";
    }

    static String RadioMoldova() {
        return sayt + "/radio/moldova/";
    }

    static String RadioGeorgia() {
        return sayt + "/radio/georgia/";
    }

    static String RadioGermany() {
        return sayt + "/radio/germany/";
    }

    static String RadioLatvia() {
        return sayt + "/radio/latvia/";
    }

    static String RadioLithuania() {
        return sayt + "/radio/lithuania/";
    }

    static String RadioEstonia() {
        return sayt + "/radio/estonia/";
    }

    /**
     * Parsing turns off paging for both top-100 lists.
     */
    static String RuTop100() {
        return sayt + "/cat/russian_top100/";
    }

    static String WorldTop100() {
        return sayt + "/cat/world_top100/";
    }

    static String Popular() {
        return sayt + "/cat/popular/";
    }

    static String Pop() {
        return sayt + "/cat/pop/";
    }

    static String Rock() {
        return sayt + "/cat/rock/";
    }

    static String Dance() {
        return sayt + "/cat/dance/";
    }

    static String RNB() {
        return sayt + "/cat/rnb/";
    }

    static String Estrada() {
        return sayt + "/cat/estrada/";
    }

    static String Shanson() {
        return sayt + "/cat/shanson/";
    }

    static String Jazz() {
        return sayt + "/cat/jazz/";
    }

    static String HipHop() {
        return sayt + "/cat/rap/";
    }

    static String Blues() {
        return sayt + "/cat/blues/";
    }

    static String Alternative() {
        return sayt + "/cat/alternative/";
    }

    static String Country() {
        return sayt + "/cat/country/";
    }

    static String Folk() {
        return sayt + "/cat/folk/";
    }

    static String Classical() {
        return sayt + "/cat/classical/";
    }

    static String Relax() {
        return sayt + "/cat/relax/";
    }

    static String Soundtrack() {
        return sayt + "/cat/soundtrack/";
    }

    static String Electronics() {
        return sayt + "/cat/electronics/";
    }

    static String Punk() {
        return sayt + "/cat/punk/";
    }

    static String Metal() {
        return sayt + "/cat/metal/";
    }

    static String Reggea() {
        return sayt + "/cat/reggae/";
    }
}
