// Stand-in for Google Mobile Ads' banner view (not served by any registry here): it shows a plain
// grey strip once an ad is loaded and reaches no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        setMinimumHeight(8);
        setBackgroundColor(Color.LTGRAY);
    }
}
