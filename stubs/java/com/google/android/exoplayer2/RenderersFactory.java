// Stand-in for ExoPlayer 2 (not served by any registry here): only what MusicPlayer uses.
package com.google.android.exoplayer2;

public interface RenderersFactory {
}
