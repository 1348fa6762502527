/*
 * Loads a banner into the given AdView and keeps one interstitial loading. Each
 * ShownewInterstitialAd call shows the interstitial only if its load has finished, then starts the
 * next load either way.
 */
package com.garsavan.music;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The banner under the player and an interstitial shown after each download.
 */
class ADS {
    private InterstitialAd interstitialAd;

    ADS(MainActivity activity, AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    void ShownewInterstitialAd() {
        if (interstitialAd.isLoaded()) interstitialAd.show();
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
