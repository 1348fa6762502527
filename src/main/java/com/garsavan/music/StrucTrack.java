/*
 * Plain record of one track's text fields and its list position.
 */
package com.garsavan.music;

class StrucTrack {
    String  name, artist, img, time, url, tag;
    int position;
}
