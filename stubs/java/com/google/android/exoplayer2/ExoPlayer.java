// Stand-in for ExoPlayer 2 (not served by any registry here): it hands playback on to
// android.media.MediaPlayer and tells its listeners of STATE_READY once the media is prepared and
// of STATE_ENDED once it completes.
package com.google.android.exoplayer2;

import android.media.MediaPlayer;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExoPlayer implements Player {
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady, prepared;
    private int bufferedPercent;

    ExoPlayer() {
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (playWhenReady) mediaPlayer.start();
            for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, STATE_READY);
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, STATE_ENDED);
        });
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> bufferedPercent = percent);
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            error(new ExoPlaybackException(new IllegalStateException("MediaPlayer error " + what + ", " + extra)));
            return true;
        });
    }

    private void error(ExoPlaybackException exception) {
        prepared = false;
        for (EventListener listener : listeners) listener.onPlayerError(exception);
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners later hear only STATE_READY here, while ExoPlayer reports STATE_BUFFERING first.
     */
    public void prepare(ExtractorMediaSource mediaSource) {
        mediaPlayer.reset();
        prepared = false;
        bufferedPercent = 0;
        try {
            mediaPlayer.setDataSource(mediaSource.getUri().toString());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            error(new ExoPlaybackException(e));
        }
    }

    /**
     * No listener is told of this change here, unlike ExoPlayer, which calls onPlayerStateChanged.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (!prepared) return;
        if (playWhenReady) mediaPlayer.start();
        else mediaPlayer.pause();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /**
     * Before preparation this gives 0, where ExoPlayer gives C.TIME_UNSET for an unknown duration.
     */
    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getBufferedPosition() {
        return getDuration() * bufferedPercent / 100;
    }

    public void seekTo(long positionMs) {
        if (prepared) mediaPlayer.seekTo((int) positionMs);
    }

    /**
     * Listeners hear nothing here, unlike ExoPlayer, whose stop reports STATE_IDLE.
     */
    public void stop() {
        if (prepared) mediaPlayer.stop();
        prepared = false;
    }

    public void release() {
        mediaPlayer.release();
    }
}
