// Stand-in for ExoPlayer 2 (not served by any registry here): only what MusicPlayer uses.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {
    public static ExoPlayer newSimpleInstance(RenderersFactory renderersFactory, TrackSelector trackSelector) {
        return new ExoPlayer();
    }
}
