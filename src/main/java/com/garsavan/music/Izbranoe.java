/*
 * Holds the favourite tracks as six parallel lists that Java serialization writes and reads as one
 * object. Both add and remove touch every list, so the lists keep the same length.
 */
package com.garsavan.music;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The favourites, kept as parallel lists like MainActivity's; Folders reads and writes them.
 */
class Izbranoe implements Serializable {
    private static final long serialVersionUID = 1L;
    ArrayList<String> url = new ArrayList<>(), artist = new ArrayList<>(), name = new ArrayList<>(),
            time = new ArrayList<>(), img = new ArrayList<>(), tag = new ArrayList<>();

    void add(StrucTrack strucTrack) {
        url.add(strucTrack.url);
        artist.add(strucTrack.artist);
        name.add(strucTrack.name);
        time.add(strucTrack.time);
        img.add(strucTrack.img);
        tag.add(strucTrack.tag);
    }

    /**
     * An index out of range throws from url.remove before any list has changed.
     */
    void remove(int position) {
        url.remove(position);
        artist.remove(position);
        name.remove(position);
        time.remove(position);
        img.remove(position);
        tag.remove(position);
    }
}
