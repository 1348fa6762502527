/*
 * Holds the widgets of one track row: two images, two layout groups, play and download buttons,
 * and six text fields.
 */
package com.garsavan.music;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class OneItem {
    ImageView trackImage, trackMenu;
    LinearLayout trackGroup, grupMenuItem;
    ImageButton trackPlay, trackDownload;
    TextView artist, name, time, position, url, tag;
}
