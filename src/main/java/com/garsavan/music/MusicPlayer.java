/*
 * Plays a list of tracks, held as parallel string arrays, through one shared ExoPlayer, and keeps
 * a seek bar, two time labels, the play/pause button, the list view and a notification in step
 * with it. setStrings must supply the arrays before play, next, prev or the downloads index them,
 * and currentTrack is the index into all six arrays. play builds a media source for
 * url[currentTrack], swaps in a fresh state listener, starts playback and copies that row into
 * strucTrack, which it also hands to MainActivity. When a track ends, that listener uses modePlay
 * to repeat it, jump to a random index or call next. A Runnable reposts itself every second to
 * move the seek bar and the current-time label.
 */
package com.garsavan.music;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.util.Random;

/**
 * The ExoPlayer.EventListener callbacks at the end of the class are all empty; playback events are
 * handled by the listener that play registers.
 */
public class MusicPlayer implements ExoPlayer.EventListener, InterfaceMusicPlayer {

    ListView listView;
    SeekBar seekBar;
    private StrucTrack strucTrack;
    private ImageButton playPause;
    private TextView maxTimeTrack;
    private TextView currentTimeTrack;
    private String[] url;
    private String[] name;
    private String[] artist;
    private String[] time;
    private String[] img;
    private String[] tag;
    /**
     * Static, so every instance drives the same player; destroyPlayer releases it and sets it to
     * null.
     */
    private static ExoPlayer exoPlayer;
    // 987654321 marks "no track selected yet"
    static int currentTrack = 987654321;
    private static DownloadManager downloadManager;
    /**
     * At the end of a track, 1 repeats it, 2 picks a random index, and any other value moves on
     * through next, which steps in list order unless the mode is 2.
     */
    private int modePlay = 0;
    private Context context;
    /**
     * Set to STATE_IDLE in the constructor and returned by getState; no other code here assigns
     * it.
     */
    private int exoPlayerState;
    private Player.EventListener playerListener;

    @Override
    public int getBitrade() {
        return 0;
    }


    /**
     * Resets currentTrack to the marker and strucTrack to null, so getStrucTrack returns null and
     * downloadCurrent returns early until play has run. The track arrays are not set here;
     * setStrings has to run before play.
     */
    MusicPlayer(Context context, ImageButton playPause, ListView listView, SeekBar seekBar, TextView currentTimeTrack, TextView maxTimeTrack) {
        this.context = context;
        this.playPause = playPause;
        this.listView = listView;
        this.seekBar = seekBar;
        this.currentTimeTrack = currentTimeTrack;
        this.maxTimeTrack = maxTimeTrack;
        strucTrack = null;
        currentTrack = 987654321;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        TrackSelector trackSelector = new DefaultTrackSelector();
        // Passes no DRM session manager and extension renderer mode 0, which in ExoPlayer turns
        // extension renderers off.
        RenderersFactory renderersFactory = new DefaultRenderersFactory(context, null, 0);

        // The player field is static, so any player an earlier instance created is released
        // before this replaces it.
        if (exoPlayer != null) exoPlayer.release();
        exoPlayer = ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector);
        exoPlayerState = ExoPlayer.STATE_IDLE;

        Folders.CreateAllFolders();
    }


    /**
     * Starts url[currentTrack] from its beginning, first turning the marker into index 0; for
     * example, a new player with three tracks plays index 0. currentTrack must lie within the
     * arrays given to setStrings.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void play() {
        if (MainActivity.backSeek.getVisibility() == View.GONE) {
            MainActivity.backSeek.setVisibility(View.VISIBLE);
        }
        if (currentTrack == 987654321) {
            currentTrack = 0;
        }

        // HTTP source with 8000 ms connect and read timeouts; the final true lets it follow
        // redirects between http and https.
        DefaultHttpDataSourceFactory dataSource = new DefaultHttpDataSourceFactory(URLs.getUserAgentMobile(), null, 8000, 8000, true);
        ExtractorMediaSource mediaSource;

        // For the list MainActivity.ssilka names "skachanoe", DefaultDataSourceFactory is used,
        // which reads local files and content URIs as well as http; every other list streams
        // through the HTTP factory above.
        if (MainActivity.ssilka.equals("skachanoe")){
            mediaSource = new ExtractorMediaSource(Uri.parse(url[currentTrack]), new DefaultDataSourceFactory(context, URLs.getUserAgentMobile()), new DefaultExtractorsFactory(), null, null);
        } else mediaSource = new ExtractorMediaSource(Uri.parse(url[currentTrack]), dataSource, new DefaultExtractorsFactory(), null, null);


        // Only the newest listener stays attached. Without this removal, each earlier play would
        // leave a listener behind, and one track ending would call play or next several times.
        if (playerListener != null) {
            exoPlayer.removeListener(playerListener);
        }
        playerListener = new Player.EventListener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.e("onPlayerError", "" + error.getMessage());
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The end of a track advances playback only while playWhenReady is set.
                if (playWhenReady && playbackState == Player.STATE_ENDED) {

                    if (modePlay == 1) {
                        play();
                    } else if (modePlay == 2) {
                        // nextInt(url.length) yields 0 to length-1, so the track that just ended
                        // can be chosen again.
                        currentTrack = new Random().nextInt(url.length);
                        play();
                    } else {
                        next();
                    }
                } else if (playWhenReady && playbackState == Player.STATE_READY) {
                    // The seek bar counts whole seconds: a duration of 215000 ms gives a maximum
                    // of 215. The first tick of onEverySecond runs one second later.
                    seekBar.setMax((int) exoPlayer.getDuration() / 1000);
                    seekBar.postDelayed(onEverySecond, 1000);
                }
            }
        };
        exoPlayer.addListener(playerListener);


        // prepare loads the new source in place of the old one, and setPlayWhenReady(true) makes
        // it play as soon as it has buffered.
        exoPlayer.prepare(mediaSource);
        exoPlayer.setPlayWhenReady(true);
        playPause.setImageResource(R.mipmap.ic_pause);
        // Must run before the title is built below, because strucTrack is null right after
        // construction.
        setOneItem();

        listView.invalidateViews();
        currentTimeTrack.setText("00:00");
        // Shows the duration text stored for the row, not one measured from the stream.
        maxTimeTrack.setText(time[currentTrack]);
        String titleNoti = strucTrack.artist + " - " + strucTrack.name;
        MusicService.remoteViews.setImageViewResource(R.id.notiPlayPause, R.mipmap.ic_pause);
        MusicService.remoteViews.setTextViewText(R.id.notiName, titleNoti);
        NotificationWork.StartService();
        MainActivity.strucTrack = strucTrack;
        // Scrolls the list to the playing row only when MainActivity.showCurrentTrack is set.
        if (MainActivity.showCurrentTrack) {
            listView.setSelection(currentTrack);
        }
    }


    /**
     * Turns the position in milliseconds into mm:ss; for example, 754000 ms shows 12:34. Minutes
     * wrap at 60, so 3660000 ms shows 01:00. The callback reposts itself on every tick, and it
     * stops only once exoPlayer is null. The secondary progress shows how far the stream has
     * buffered.
     */
    private Runnable onEverySecond = new Runnable() {
        @Override
        public void run() {
            if (exoPlayer == null) {
                return;
            }
            seekBar.setSecondaryProgress((int) exoPlayer.getBufferedPosition() / 1000);
            seekBar.setProgress((int) exoPlayer.getCurrentPosition() / 1000);
            seekBar.postDelayed(onEverySecond, 1000);

            long millis = exoPlayer.getCurrentPosition();

            long sec = (millis / 1000) % 60;
            long min = (millis / (60 * 1000)) % 60;

            String currentTime = String.format("%02d:%02d", min, sec);
            currentTimeTrack.setText(currentTime);
        }
    };


    /**
     * Chooses pause or resume from getPlayWhenReady. The notification title reads strucTrack,
     * which only play fills.
     */
    @Override
    public void playPause() {

        int notiIco;
        if (getPlayWhenReady()) {
            pause();
            notiIco = R.mipmap.ic_play;
            playPause.setImageResource(R.mipmap.ic_play);
        } else {
            resume();
            notiIco = R.mipmap.ic_pause;
            playPause.setImageResource(R.mipmap.ic_pause);
        }
        listView.invalidateViews();
        String titleNoti = strucTrack.artist + " - " + strucTrack.name;
        MusicService.remoteViews.setImageViewResource(R.id.notiPlayPause, notiIco);
        MusicService.remoteViews.setTextViewText(R.id.notiName, titleNoti);
        NotificationWork.StartService();
    }


    private void pause() {
        exoPlayer.setPlayWhenReady(false);
        playPause.setImageResource(R.mipmap.ic_play);
    }


    private void resume() {
        exoPlayer.setPlayWhenReady(true);
        playPause.setImageResource(R.mipmap.ic_pause);
    }

    /**
     * Returns false once destroyPlayer has cleared the player.
     */
    @Override
    public boolean getPlayWhenReady() {
        if (exoPlayer == null) return false;
        return exoPlayer.getPlayWhenReady();
    }

    /**
     * In any mode other than 2, the index wraps around: with 5 tracks, index 4 goes to 0, and the
     * marker also goes to 0.
     */
    @Override
    public void next() {
        if (modePlay == 2) {
            currentTrack = new Random().nextInt(url.length);
        } else {
            if (currentTrack == 987654321) {
                currentTrack = 0;
            } else if ((currentTrack + 1) <= (url.length - 1)) {
                currentTrack = currentTrack + 1;
            } else currentTrack = 0;
        }
        play();
    }

    /**
     * Once 5000 ms or more of the track has played, it restarts the track instead of moving back.
     * Otherwise, in any mode but 2, index 0 wraps to the last index (with 5 tracks, 0 goes to 4).
     * With a single track, the second test fails and the index stays at 0.
     */
    @Override
    public void prev() {
        if (exoPlayer.getCurrentPosition() >= 5000) {
            exoPlayer.seekTo(0);
            return;
        }
        if (modePlay == 2) {
            currentTrack = new Random().nextInt(url.length);

        } else {
            if (currentTrack == 987654321) {
                currentTrack = 0;
            } else if ((currentTrack - 1) >= 0 && (url.length - 1) > 0) {
                currentTrack = currentTrack - 1;
            } else currentTrack = url.length - 1;
        }
        play();
    }

    /**
     * progress is in milliseconds, as ExoPlayer.seekTo expects. When paused, playback resumes
     * before the seek.
     */
    @Override
    public void seekTo(long progress) {
        if (getPlayWhenReady()) {
            exoPlayer.seekTo(progress);
        } else if (!getPlayWhenReady()) {
            resume();
            exoPlayer.seekTo(progress);
            listView.invalidateViews();
        }
    }

    @Override
    public void setModePlay(int modePlay) {
        this.modePlay = modePlay;
    }

    @Override
    public int getModePlay() {
        return this.modePlay;
    }

    /**
     * Builds the title as "artist — name", and download adds ".mp3" to it.
     */
    @Override
    public void downloadItem(int position) {
        String tempNameTrack = artist[position] + " — " + name[position];
        download(url[position], tempNameTrack);
    }

    @Override
    public void downloadCurrent() {
        if (strucTrack == null) {
            return;
        }
        String tempNameTrack = strucTrack.artist + " — " + strucTrack.name;
        download(strucTrack.url, tempNameTrack);
    }

    /**
     * Queues the file with the system DownloadManager, over mobile data or Wi-Fi but not while
     * roaming, into Folders.getDownloadFolder() in public external storage. The file name is the
     * same as the title, so "A — B" becomes "A — B.mp3". An interstitial is shown afterwards if
     * MainActivity.ads exists.
     */
    private static void download(String url, String title) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);
        title = title + ".mp3";
        request.setTitle(title);
        request.setVisibleInDownloadsUi(true);
        request.setDestinationInExternalPublicDir(Folders.getDownloadFolder(), title);
        downloadManager.enqueue(request);
        if (MainActivity.ads != null) {
            MainActivity.ads.ShownewInterstitialAd();
        }
    }


    /**
     * Returns a new StrucTrack for any position, not only the playing one. It returns null while
     * strucTrack is null or currentTrack holds the marker.
     */
    @Override
    public StrucTrack getStrucTrack(int position) {
        if (strucTrack == null) return null;
        if (currentTrack == 987654321) return null;

        StrucTrack tempStructrack = new StrucTrack();

        tempStructrack.time = time[position];
        tempStructrack.url = url[position];
        tempStructrack.name = name[position];
        tempStructrack.artist = artist[position];
        tempStructrack.position = position;
        tempStructrack.img = img[position];
        tempStructrack.tag = tag[position];

        return tempStructrack;
    }

    @Override
    public int getCurrentTrack() {
        return currentTrack;
    }

    /**
     * Changes the index without starting playback; the next call to play, next or prev starts from
     * it.
     */
    @Override
    public void setCurrentTrack(int track) {
        currentTrack = track;
    }

    /**
     * Once the static field is null, onEverySecond stops at its next tick and getPlayWhenReady
     * returns false.
     */
    @Override
    public void destroyPlayer() {
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    /**
     * strucTrack is null until play has run.
     */
    @Override
    public void toFavoritesCurrent() {
        Folders.SaveToIzbranoePublicCurrent(context, strucTrack);
    }

    public int getState(){
        return exoPlayerState;
    }

    /**
     * Overwrites the one reused strucTrack object with row currentTrack. MainActivity.strucTrack
     * points to that same object, so it sees every later change.
     */
    private void setOneItem() {
        if (strucTrack == null) {
            strucTrack = new StrucTrack();
        }
        strucTrack.artist = artist[currentTrack];
        strucTrack.name = name[currentTrack];
        strucTrack.time = time[currentTrack];
        strucTrack.position = currentTrack;
        strucTrack.url = url[currentTrack];
        strucTrack.img = img[currentTrack];
        strucTrack.tag = tag[currentTrack];
    }

    /**
     * Keeps references to the arrays, not copies. Every array is read at the same index, so none
     * may be shorter than url.
     */
    @Override
    public void setStrings(String[] url, String[] artist, String[] name, String[] time, String[] img, String[] tag) {
        this.url = url;
        this.artist = artist;
        this.name = name;
        this.time = time;
        this.img = img;
        this.tag = tag;
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onSeekProcessed() {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }
}
