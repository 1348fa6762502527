/*
 * Starts the app and checks that ads were set up and that no toast has been shown yet. It then
 * clicks the first row's download button and expects the latest toast to read "Ad".
 */
package com.garsavan.music;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Test
    public void startBuildsAdsAndADownloadShowsTheInterstitial() {
        App.start();
        assertNotNull(MainActivity.ads);
        assertNull(ShadowToast.getLatestToast());
        App.row(0).findViewById(R.id.trackDownload).performClick();
        assertEquals("Ad", ShadowToast.getTextOfLatestToast());
    }
}
