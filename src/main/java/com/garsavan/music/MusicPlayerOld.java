/*
 * Plays tracks from the same kind of parallel string arrays with android.media.MediaPlayer, and
 * keeps the seek bar, time labels, list, button and notification in step. Each call to play stops
 * and releases the shared static player and builds a new one. It registers prepared, completion
 * and error listeners and prepares url[currentTrack] asynchronously. onPrepared then starts
 * playback, sets the duration label and the seek bar maximum, and starts the one-second ticker. On
 * completion, modePlay chooses between repeating, a random index and next. The class also extends
 * MediaPlayer itself, but playback runs through the static player field.
 */
package com.garsavan.music;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Random;

public class MusicPlayerOld extends MediaPlayer implements InterfaceMusicPlayer {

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
     * Static, so all instances share one player; play replaces it on every track and destroyPlayer
     * sets it to null.
     */
    private static MediaPlayer player;
    // 987654321 marks "no track selected yet"
    private static int currentTrack = 987654321;
    private static DownloadManager downloadManager;
    private int modePlay = 0;

    private Context context;

    @Override
    public int getBitrade() {
        return 0;
    }


    MusicPlayerOld(Context context, ImageButton playPause, ListView listView, SeekBar seekBar, TextView currentTimeTrack, TextView maxTimeTrack) {
        // strucTrack is created here, so getStrucTrack returns null only while currentTrack still
        // holds the marker. A player an earlier instance left is released before it is replaced.
        if (player != null) player.release();
        player = new MediaPlayer();
        this.playPause = playPause;
        this.listView = listView;
        this.seekBar = seekBar;
        this.currentTimeTrack = currentTimeTrack;
        this.maxTimeTrack = maxTimeTrack;
        strucTrack = new StrucTrack();
        this.context = context;
        currentTrack = 987654321;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }


    /**
     * Releases the previous player before creating the next, so two sources never play at once.
     * The UI updates after the try block run straight away, before preparation ends; if
     * setDataSource throws, the error is logged and the UI still shows the new track.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void play() {
        if (player != null) {
            player.stop();
            player.release();
        }
        if (MainActivity.backSeek.getVisibility() == View.GONE) {
            MainActivity.backSeek.setVisibility(View.VISIBLE);
        }
        if (currentTrack == 987654321) {
            currentTrack = 0;
        }

        try {

            player = new MediaPlayer();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                    seekBar.setProgress(0);

                    // player already refers to this same object, because it is assigned before
                    // prepareAsync. The duration is turned into mm:ss, so 185000 ms shows 03:05,
                    // replacing the stored text set in play.
                    long millis = player.getDuration();

                    long sec = (millis / 1000) % 60;
                    long min = (millis / (60 * 1000)) % 60;

                    String maxTime = String.format("%02d:%02d", min, sec);
                    maxTimeTrack.setText(maxTime);

                    // Seconds again: 185000 ms gives a seek bar maximum of 185.
                    seekBar.setMax(player.getDuration() / 1000);
                    seekBar.postDelayed(onEverySecond, 1000);

                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    Log.e("seekbar=" + seekBar.getProgress(), "mediaPlayer=" + mp.getDuration());

                    // Both mode-1 branches call play, so mode 1 repeats the track whatever this
                    // comparison gives.
                    if (modePlay == 1 && seekBar.getProgress() == mp.getDuration()) {
                        play();
                    } else if (modePlay == 1) {
                        play();
                    } else if (modePlay == 2) {
                        currentTrack = new Random().nextInt(url.length);
                        play();
                    } else {
                        next();
                    }
                }
            });

            // A source that fails to load is logged; returning true keeps onCompletion from
            // moving on to the next track.
            player.setOnErrorListener((mp, what, extra) -> {
                Log.e("Error play", "MusicPlayerOld " + what + ", " + extra);
                return true;
            });
            player.setDataSource(url[currentTrack]);
            // Prepared off the calling thread; onPrepared starts playback once the source is ready.
            player.prepareAsync();

        } catch (Exception e) {
            Log.e("Error play", e.toString());
        }

        playPause.setImageResource(R.mipmap.ic_pause);

        setOneItem();
        listView.invalidateViews();
        currentTimeTrack.setText("00:00");
        maxTimeTrack.setText(time[currentTrack]);
        String titleNoti = strucTrack.artist + " - " + strucTrack.name;
        MusicService.remoteViews.setImageViewResource(R.id.notiPlayPause, R.mipmap.ic_pause);
        MusicService.remoteViews.setTextViewText(R.id.notiName, titleNoti);
        NotificationWork.StartService();

        MainActivity.strucTrack = strucTrack;

        if (MainActivity.showCurrentTrack) {
            listView.setSelection(currentTrack);
        }
    }


    /**
     * Same mm:ss formatting as onPrepared, using the current position; it reposts itself until
     * player is null.
     */
    private Runnable onEverySecond = new Runnable() {
        @Override
        public void run() {
            if (player == null) {
                return;
            }
            seekBar.setProgress(player.getCurrentPosition()/1000);
            seekBar.postDelayed(onEverySecond, 1000);

            long millis = player.getCurrentPosition();

            long sec = (millis / 1000) % 60;
            long min = (millis / (60 * 1000)) % 60;

            String currentTime = String.format("%02d:%02d", min, sec);
            currentTimeTrack.setText(currentTime);
        }
    };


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

    /**
     * Overrides MediaPlayer.pause, so calling pause on this object pauses the static player and
     * updates the button.
     */
    @Override
    public void pause() {
        player.pause();
        playPause.setImageResource(R.mipmap.ic_play);
    }

    private void resume() {
        player.start();
        playPause.setImageResource(R.mipmap.ic_pause);
    }

    /**
     * isPlaying is false while the source is still preparing as well as when paused; in both cases
     * playPause takes the resume branch.
     */
    @Override
    public boolean getPlayWhenReady() {
        return player.isPlaying();
    }

    /**
     * In any mode other than 2, the index wraps: with 3 tracks, index 2 goes to 0, and the marker
     * goes to 0.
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
     * Restarts the track once 5000 ms or more has played. Otherwise, in any mode but 2, index 0
     * wraps to the last index (with 3 tracks, 0 goes to 2). A single-track list stays at 0.
     */
    @Override
    public void prev() {
        if (player.getCurrentPosition() >= 5000) {
            player.seekTo(0);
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
     * The millisecond position is narrowed to int for MediaPlayer.seekTo, and a paused player is
     * started first.
     */
    @Override
    public void seekTo(long progress) {
        if (getPlayWhenReady()) {
            player.seekTo((int) progress);
        } else if (!getPlayWhenReady()) {
            resume();
            player.seekTo((int) progress);
            listView.invalidateViews();
        }
    }

    @Override
    public int getModePlay() {
        return this.modePlay;
    }

    @Override
    public void setModePlay(int modePlay) {
        this.modePlay = modePlay;
    }

    @Override
    public void downloadItem(int position) {
        String tempNameTrack = artist[position] + " — " + name[position];
        download(url[position], tempNameTrack);
    }


    /**
     * Any exception thrown while building or queuing the request is logged and swallowed. In that
     * case the interstitial is skipped, because the ads call comes after enqueue.
     */
    private void download(String url, String title) {
        try {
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
        } catch (Exception e) {
            Log.e("ErrorDownload", e.toString());
        }
    }

    /**
     * strucTrack is set in the constructor, so before play this queues whatever fields a new
     * StrucTrack holds.
     */
    @Override
    public void downloadCurrent() {
        if (strucTrack == null) {
            return;
        }
        String tempNameTrack = strucTrack.artist + " — " + strucTrack.name;
        download(strucTrack.url, tempNameTrack);
    }

    /**
     * Refills the single strucTrack object from row currentTrack; play also hands this same object
     * to MainActivity.strucTrack.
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

    @Override
    public void setStrings(String[] url, String[] artist, String[] name, String[] time, String[] img, String[] tag) {
        this.url = url;
        this.artist = artist;
        this.name = name;
        this.time = time;
        this.img = img;
        this.tag = tag;
    }

    /**
     * Returns a new copy for any list position; only the marker check can give null here.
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

    @Override
    public void setCurrentTrack(int track) {
        currentTrack = track;
    }

    /**
     * Clearing the static field makes onEverySecond stop at its next tick.
     */
    @Override
    public void destroyPlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        // The MediaPlayer this object is, which nothing plays through, is released too.
        release();
    }

    @Override
    public void toFavoritesCurrent() {
        Folders.SaveToIzbranoePublicCurrent(context, strucTrack);
    }
}
